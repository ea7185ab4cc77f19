/*
 * Inflates or binds a FrameLayout root with one required FrameLayout child, exposed as frame. The
 * one-argument inflate forwards a null parent and no attachment to the three-argument form, which
 * inflates a fixed layout and calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FramePanelBinding implements ViewBinding {
  public final FrameLayout frame;

  private final FrameLayout root;

  private FramePanelBinding(FrameLayout rootView, FrameLayout frame) {
    this.root = rootView;
    this.frame = frame;
  }

  /**
   * A missing child throws a NullPointerException carrying the id's resource name, before any
   * binding is constructed.
   */
  public static FramePanelBinding bind(View rootView) {
    int id = 2131362253;
    FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
    if (frame == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new FramePanelBinding((FrameLayout) rootView, frame);
  }

  /**
   * With a null parent the inflater has no parent to build layout params from, so the returned
   * root is laid out by whoever later adds it.
   */
  public static FramePanelBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, the root is added to parent before bind runs, so a missing child
   * throws after the view is already attached.
   */
  public static FramePanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(2131558462, parent, false);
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
