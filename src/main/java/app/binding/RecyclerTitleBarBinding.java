/*
 * Wraps an inflated recycler_title_bar layout and exposes its title bar and recycler view. Both
 * inflate overloads produce the view tree and pass it to bind. bind checks title_bar before
 * recycler_view and builds the binding only when both exist. getRoot returns the LinearLayout
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import titlebar.TitleBar;

/**
 * Binds R.layout.recycler_title_bar: a LinearLayout root and 2 required child views, looked up by
 * id.
 */
public final class RecyclerTitleBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final RecyclerView recyclerView;

  private RecyclerTitleBarBinding(@NonNull LinearLayout rootView, @NonNull TitleBar titleBar,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecyclerTitleBarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no attaching and no parent-derived LayoutParams for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecyclerTitleBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, because attaching is done by the addView below
    // rather than by the inflater.
    View root = inflater.inflate(R.layout.recycler_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecyclerTitleBarBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Lookups stop at the first miss, leaving id at that view. For example, a missing title_bar
    // reports "<package>:id/title_bar", even if recycler_view is also absent.
    missingId: {
      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast, not looked up, and must be a LinearLayout.
      return new RecyclerTitleBarBinding((LinearLayout) rootView, titleBar, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
