/*
 * Wraps the activity_emotion_editor layout in the same way. Both inflate overloads end in bind,
 * which checks the view and casts it to FrameLayout. That root is the only view kept and is
 * returned by getRoot.
 */
package fj;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.activity_emotion_editor: a FrameLayout root with no child views to look up.
 */
public final class ActivityEmotionEditorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ActivityEmotionEditorBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmotionEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form inflates with no parent, so the root gets no parent layout params
    // and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmotionEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here; when the caller asks for attaching, the root is
    // added to parent by the explicit addView below.
    View root = inflater.inflate(R.layout.activity_emotion_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmotionEditorBinding bind(@NonNull View rootView) {
    // A null view throws NullPointerException with the message "rootView", and a root that is not
    // a FrameLayout fails the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    return new ActivityEmotionEditorBinding((FrameLayout) rootView);
  }
}
