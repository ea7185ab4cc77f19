/*
 * Wraps a layout whose ConstraintLayout root holds a card, a nested scroll view and a recycler
 * list. Callers either call inflate to build a fresh tree from a fixed layout resource, or call
 * bind on a tree that is already inflated; inflate ends by calling bind. bind checks the children
 * in order and throws a NullPointerException naming the first one that is absent. Otherwise it
 * casts the root and stores all four references in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardScrollRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final CardView card;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView recycler;

  private CardScrollRecyclerBinding(@NonNull ConstraintLayout root, @NonNull CardView card,
      @NonNull NestedScrollView scrollView, @NonNull RecyclerView recycler) {
    this.root = root;
    this.card = card;
    this.scrollView = scrollView;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CardScrollRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the inflater give the root layout params that fit
    // the parent without adding it. The add happens just below, only when asked. It needs a
    // non-null parent, because addView on a null parent throws NullPointerException.
    View root = inflater.inflate(2131558647, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardScrollRecyclerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = 2131362428;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = 2131362435;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131363532;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // The root is cast rather than looked up, and findChildViewById searches only the root's
      // descendants. A root of any other class therefore throws ClassCastException, but only after
      // all three children were found.
      return new CardScrollRecyclerBinding((ConstraintLayout) rootView, card, scrollView, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
