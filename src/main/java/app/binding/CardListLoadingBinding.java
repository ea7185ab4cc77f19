/*
 * Binds a FrameLayout-rooted layout with a loading view, a RecyclerView, a card frame and a footer
 * frame. inflate inflates the layout and calls bind. bind finds the four children in order and
 * builds the binding only if all exist, otherwise throwing with the missing view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;
import com.calrolin.widget.cardlayout.CardFrameLayout;

public final class CardListLoadingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final CardFrameLayout cardFrame;

  @NonNull
  public final FrameLayout frameFooter;

  private CardListLoadingBinding(@NonNull FrameLayout rootView,
      @NonNull LoadingView loadingView, @NonNull RecyclerView recyclerList,
      @NonNull CardFrameLayout cardFrame, @NonNull FrameLayout frameFooter) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.recyclerList = recyclerList;
    this.cardFrame = cardFrame;
    this.frameFooter = frameFooter;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate overload; for a detached root, pass a null parent and false. A true
   * attachToParent needs a non-null parent, and the root is added before bind runs.
   */
  @NonNull
  public static CardListLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, shapes the root's layout params, but attachment is deferred so the
    // inflated root is returned.
    View root = inflater.inflate(2131558671, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardListLoadingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // The generic lookup casts to LoadingView on assignment; a view of another class at this id
      // throws ClassCastException instead of reaching the null check.
      id = 2131362837;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131363319;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = 2131363907;
      CardFrameLayout cardFrame = ViewBindings.findChildViewById(rootView, id);
      if (cardFrame == null) {
        break missingId;
      }

      id = 2131363908;
      FrameLayout frameFooter = ViewBindings.findChildViewById(rootView, id);
      if (frameFooter == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only here, after all four children have been found.
      return new CardListLoadingBinding((FrameLayout) rootView, loadingView, recyclerList,
          cardFrame, frameFooter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
