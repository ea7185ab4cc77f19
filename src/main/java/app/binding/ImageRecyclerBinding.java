/*
 * Binds a LinearLayout-rooted layout containing an icon, a body layout, a badge image and a
 * RecyclerView. inflate creates the views from a layout resource and passes the root to bind. bind
 * resolves the four children by id and throws with the name of the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageRecyclerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout bodyLayout;

  @NonNull
  public final ImageView badgeView;

  @NonNull
  public final RecyclerView listView;

  private ImageRecyclerBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconView,
      @NonNull LinearLayout bodyLayout, @NonNull ImageView badgeView,
      @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.bodyLayout = bodyLayout;
    this.badgeView = badgeView;
    this.listView = listView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the view, but parent still supplies its layout parameters. The
    // view is added manually afterwards, so attachToParent true with a null parent is not allowed.
    View root = inflater.inflate(2131558551, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Order of checks: icon, body, badge, list. If several are missing, only the first in this
      // sequence is named in the exception, because each break skips the rest.
      id = 2131362053;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = 2131363478;
      LinearLayout bodyLayout = ViewBindings.findChildViewById(rootView, id);
      if (bodyLayout == null) {
        break missingId;
      }

      id = 2131363481;
      ImageView badgeView = ViewBindings.findChildViewById(rootView, id);
      if (badgeView == null) {
        break missingId;
      }

      id = 2131363759;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout is noticed only after all
      // four children were found.
      return new ImageRecyclerBinding((LinearLayout) rootView, iconView, bodyLayout, badgeView,
          listView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
