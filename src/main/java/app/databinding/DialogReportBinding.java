/*
 * Wraps a FrameLayout root and four children: a LinearLayout, an ImageView, a RecyclerView and a
 * LoadingView. inflate builds the view tree and hands it to bind. bind finds each child by id in a
 * fixed order and either returns a binding whose fields are all non-null or throws, naming the
 * first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.dialog_report: a FrameLayout root and 4 required child views, looked up by id.
 */
public final class DialogReportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LoadingView progressView;

  private DialogReportBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ImageView closeButton, @NonNull RecyclerView recyclerView,
      @NonNull LoadingView progressView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.closeButton = closeButton;
    this.recyclerView = recyclerView;
    this.progressView = progressView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is passed to inflate with attach false, so the root gets layout params from it
   * without being added. It is added afterwards only when attachToParent is true, so parent must
   * then be non-null.
   */
  @NonNull
  public static DialogReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_report, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogReportBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // The generic lookup casts to the declared type, so a view with this id that is not a
      // RecyclerView throws ClassCastException here rather than returning null.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.progress_view;
      LoadingView progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      return new DialogReportBinding((FrameLayout) rootView, contentLayout, closeButton,
          recyclerView, progressView);
    }
    // Lookups stop at the first miss, so if close_button and recycler_view are both missing, only
    // close_button is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
