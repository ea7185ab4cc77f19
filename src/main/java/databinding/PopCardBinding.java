/*
 * Binds the pop_card layout: a FrameLayout root holding four LinearLayout and TextView pairs,
 * found by id. inflate builds the tree and hands it to bind. bind looks up the eight ids in order
 * and either returns a binding with every field set or throws naming the first id that is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.pop_card: a FrameLayout root and 8 required child views, looked up by id.
 */
public final class PopCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each LinearLayout field is followed by a TextView, and bind looks them up in that same
   * alternating order, from install_layout to text_join_button. A view of another class under any
   * of these ids fails with ClassCastException at its assignment in bind.
   */
  @NonNull
  public final LinearLayout installLayout;

  @NonNull
  public final TextView installButton;

  @NonNull
  public final LinearLayout viewLayout;

  @NonNull
  public final TextView viewButton;

  @NonNull
  public final LinearLayout joinLayout;

  @NonNull
  public final TextView joinButton;

  @NonNull
  public final LinearLayout textLayout;

  @NonNull
  public final TextView textJoinButton;

  private PopCardBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout installLayout,
      @NonNull TextView installButton, @NonNull LinearLayout viewLayout,
      @NonNull TextView viewButton, @NonNull LinearLayout joinLayout, @NonNull TextView joinButton,
      @NonNull LinearLayout textLayout, @NonNull TextView textJoinButton) {
    this.rootView = rootView;
    this.installLayout = installLayout;
    this.installButton = installButton;
    this.viewLayout = viewLayout;
    this.viewButton = viewButton;
    this.joinLayout = joinLayout;
    this.joinButton = joinButton;
    this.textLayout = textLayout;
    this.textJoinButton = textJoinButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that inflate returns the layout root rather than the parent. When
    // attachToParent is true the root is added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.pop_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopCardBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // On failure, a break leaves id at the lookup that failed. Example: install_layout and
    // install_button are found but view_layout is absent, so the third step breaks and the
    // exception names view_layout.
    missingId: {
      id = R.id.install_layout;
      LinearLayout installLayout = ViewBindings.findChildViewById(rootView, id);
      if (installLayout == null) {
        break missingId;
      }

      id = R.id.install_button;
      TextView installButton = ViewBindings.findChildViewById(rootView, id);
      if (installButton == null) {
        break missingId;
      }

      id = R.id.view_layout;
      LinearLayout viewLayout = ViewBindings.findChildViewById(rootView, id);
      if (viewLayout == null) {
        break missingId;
      }

      id = R.id.view_button;
      TextView viewButton = ViewBindings.findChildViewById(rootView, id);
      if (viewButton == null) {
        break missingId;
      }

      id = R.id.join_layout;
      LinearLayout joinLayout = ViewBindings.findChildViewById(rootView, id);
      if (joinLayout == null) {
        break missingId;
      }

      id = R.id.join_button;
      TextView joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.text_layout;
      LinearLayout textLayout = ViewBindings.findChildViewById(rootView, id);
      if (textLayout == null) {
        break missingId;
      }

      id = R.id.text_join_button;
      TextView textJoinButton = ViewBindings.findChildViewById(rootView, id);
      if (textJoinButton == null) {
        break missingId;
      }

      // Only reached after all eight lookups succeed; casting the root to FrameLayout throws
      // ClassCastException for any other root type.
      return new PopCardBinding((FrameLayout) rootView, installLayout, installButton, viewLayout,
          viewButton, joinLayout, joinButton, textLayout, textJoinButton);
    }
    // The id is turned back into its resource name for the message, in the form
    // package:id/view_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
