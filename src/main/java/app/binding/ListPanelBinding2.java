/*
 * Binds a LinearLayout root with two required RecyclerViews, list and recommendList, into public
 * fields. bind checks them in that order and throws a NullPointerException naming the first one
 * missing.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ListPanelBinding2 implements ViewBinding {
  public final RecyclerView list;

  public final RecyclerView recommendList;

  private final LinearLayout root;

  private ListPanelBinding2(LinearLayout rootView, RecyclerView list, RecyclerView recommendList) {
    this.root = rootView;
    this.list = list;
    this.recommendList = recommendList;
  }

  public static ListPanelBinding2 bind(View rootView) {
    int id = 2131363466;
    // list is resolved first, so when both views are absent only list's id appears in the error.
    RecyclerView list = ViewBindings.findChildViewById(rootView, id);
    if (list == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This lookup uses the R.id constant, but it fails the same way: the name is resolved and the
    // method throws before the root is cast.
    RecyclerView recommendList = ViewBindings.findChildViewById(rootView, R.id.recommend_list);
    if (recommendList == null) {
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(R.id.recommend_list)));
    }
    return new ListPanelBinding2((LinearLayout) rootView, list, recommendList);
  }

  @Override
  public LinearLayout getRoot() {
    return root;
  }
}
