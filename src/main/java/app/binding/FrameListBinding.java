/*
 * Inflates or binds a FrameLayout root whose only required child is a RecyclerView, exposed as
 * list. inflate builds the tree from a fixed layout resource and then delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FrameListBinding implements ViewBinding {
  public final RecyclerView list;

  private final FrameLayout root;

  private FrameListBinding(FrameLayout rootView, RecyclerView list) {
    this.root = rootView;
    this.list = list;
  }

  /**
   * With a single child there is no labeled block: a null lookup throws at once with the resolved
   * resource name.
   */
  public static FrameListBinding bind(View rootView) {
    int id = 2131363473;
    RecyclerView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FrameListBinding((FrameLayout) rootView, list);
  }

  /**
   * Inflates without attaching and then adds the root by hand, so parent can still supply layout
   * params while attachment stays optional. parent must be non-null when attachToParent is true,
   * since addView is called on it.
   */
  public static FrameListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558610, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public FrameLayout getRoot() {
    return root;
  }
}
