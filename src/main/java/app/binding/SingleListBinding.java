/*
 * Inflates or binds a ConstraintLayout root whose single required child is a RecyclerView, exposed
 * as list. inflate builds the tree from a fixed layout resource and passes the root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SingleListBinding implements ViewBinding {
  public final RecyclerView list;

  private final ConstraintLayout root;

  private SingleListBinding(ConstraintLayout rootView, RecyclerView list) {
    this.root = rootView;
    this.list = list;
  }

  /**
   * A null lookup throws at once with the id's resource name. The cast to ConstraintLayout runs
   * only after the child is found.
   */
  public static SingleListBinding bind(View rootView) {
    int id = 2131362267;
    RecyclerView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SingleListBinding((ConstraintLayout) rootView, list);
  }

  /**
   * Inflates without attaching and then adds by hand only when asked, so parent may be null only
   * with attachToParent false. Binding happens after any attachment.
   */
  public static SingleListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558695, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public ConstraintLayout getRoot() {
    return root;
  }
}
