/*
 * Gives typed access to five views of the search_results layout: two frames, two lists and an
 * image. inflate inflates without attaching and then defers to bind. bind finds the views by id in
 * field order and returns a binding, or throws naming the first id it could not find. The instance
 * holds the views only and adds no listeners or state of its own.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.search_results: a ConstraintLayout root and 5 required child views, looked up by
 * id.
 */
public final class SearchResultsBinding implements ViewBinding {
  /**
   * Set from the view passed to bind and cast to ConstraintLayout, so a root of any other type
   * fails that cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout headerFrame;

  @NonNull
  public final FrameLayout bodyFrame;

  @NonNull
  public final RecyclerView primaryList;

  @NonNull
  public final RecyclerView rvFunction;

  @NonNull
  public final ImageView imageView;

  private SearchResultsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout headerFrame, @NonNull FrameLayout bodyFrame,
      @NonNull RecyclerView primaryList, @NonNull RecyclerView rvFunction,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.headerFrame = headerFrame;
    this.bodyFrame = bodyFrame;
    this.primaryList = primaryList;
    this.rvFunction = rvFunction;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the inflated root, not parent; attaching is
    // done by hand just below when asked.
    View root = inflater.inflate(R.layout.search_results, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchResultsBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Lookups run header_frame, body_frame, primary_list, rv_function, image_view; if both
    // body_frame and image_view are absent, the error names body_frame, the earlier one.
    missingId: {
      id = R.id.header_frame;
      FrameLayout headerFrame = ViewBindings.findChildViewById(rootView, id);
      if (headerFrame == null) {
        break missingId;
      }

      id = R.id.body_frame;
      FrameLayout bodyFrame = ViewBindings.findChildViewById(rootView, id);
      if (bodyFrame == null) {
        break missingId;
      }

      id = R.id.primary_list;
      RecyclerView primaryList = ViewBindings.findChildViewById(rootView, id);
      if (primaryList == null) {
        break missingId;
      }

      id = R.id.rv_function;
      RecyclerView rvFunction = ViewBindings.findChildViewById(rootView, id);
      if (rvFunction == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      return new SearchResultsBinding((ConstraintLayout) rootView, headerFrame, bodyFrame,
          primaryList, rvFunction, imageView);
    }
    // Only reached through a break, so id is always a lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
