/*
 * Exposes the children of a FrameLayout-rooted layout as typed public fields. inflate creates the
 * tree and forwards it to bind. bind walks a fixed list of ids, leaves its labeled block at the
 * first child it cannot find and throws with that id's name, and otherwise builds the instance
 * through the private constructor, so every field is non-null once construction finishes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.calrolin.uikit.widget.loading.LoadingView;
import com.bratelio.sticker.R;

public final class ListPanelBinding3 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final LinearLayout linearA;

  @NonNull
  public final LinearLayout linearB;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Comes from list_frame, a descendant of the root, so it is a different view from frameB even
   * though both are FrameLayouts.
   */
  @NonNull
  public final FrameLayout frameA;

  /**
   * Same object as rootView and getRoot(), so changes through either name affect one view.
   */
  @NonNull
  public final FrameLayout frameB;

  @NonNull
  public final LinearLayout linearC;

  private ListPanelBinding3(@NonNull FrameLayout rootView, @NonNull LoadingView loadingView,
      @NonNull MaterialCardView cardView, @NonNull LinearLayout linearA,
      @NonNull LinearLayout linearB, @NonNull NestedScrollView scrollView,
      @NonNull RecyclerView recyclerView, @NonNull FrameLayout frameA, @NonNull FrameLayout frameB,
      @NonNull LinearLayout linearC) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.cardView = cardView;
    this.linearA = linearA;
    this.linearB = linearB;
    this.scrollView = scrollView;
    this.recyclerView = recyclerView;
    this.frameA = frameA;
    this.frameB = frameB;
    this.linearC = linearC;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the inflater still uses parent to build layout params for the root;
    // attachToParent true requires a non-null parent because addView is called on it.
    View root = inflater.inflate(2131558705, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding3 bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in this fixed order and the first null ends the search, so only the earliest
      // missing id is reported; a view present under an id but of another type fails its cast with
      // a ClassCastException instead.
      id = R.id.list_loading_view;
      LoadingView loadingView = (LoadingView) ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.list_card_view;
      MaterialCardView cardView = (MaterialCardView) ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.linear_a;
      LinearLayout linearA = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearA == null) {
        break missingId;
      }

      id = R.id.linear_b;
      LinearLayout linearB = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearB == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.list_recycler_view;
      RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.list_frame;
      FrameLayout frameA = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameA == null) {
        break missingId;
      }

      // frameB is the root view itself, not a child looked up by id
      FrameLayout frameB = (FrameLayout) rootView;

      // linear_c is still required after frameB is taken from the root; if it is missing, id holds
      // linear_c when the throw reads it.
      id = R.id.linear_c;
      LinearLayout linearC = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearC == null) {
        break missingId;
      }

      return new ListPanelBinding3((FrameLayout) rootView, loadingView, cardView, linearA, linearB,
          scrollView, recyclerView, frameA, frameB, linearC);
    }
    // getResourceName turns the failed integer id into its full resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
