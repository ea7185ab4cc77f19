/*
 * Binds the list_panel layout: a FrameLayout holding a RecyclerView, a CardView, a LoadingView and
 * two LinearLayouts, connectWaContainer and emptyStickerContainer. inflate produces the root, and
 * bind resolves all five children in a fixed order, building the binding only when every one
 * exists. The fields are final, so anything callers do to these views acts on the same instances
 * for the life of the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.list_panel: a FrameLayout root and 5 required child views, looked up by id.
 */
public final class ListPanelBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout connectWaContainer;

  @NonNull
  public final LoadingView loading;

  @NonNull
  public final LinearLayout emptyStickerContainer;

  private ListPanelBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull CardView cardView, @NonNull LinearLayout connectWaContainer,
      @NonNull LoadingView loading, @NonNull LinearLayout emptyStickerContainer) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.cardView = cardView;
    this.connectWaContainer = connectWaContainer;
    this.loading = loading;
    this.emptyStickerContainer = emptyStickerContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the layout itself. When attaching is requested, addView does it,
    // so the returned root stays the layout's own view.
    View root = inflater.inflate(R.layout.list_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListPanelBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Lookup order is recycler_view, card_view, connect_wa_container, loading,
    // empty_sticker_container. If loading and empty_sticker_container are both absent, id is
    // R.id.loading at the break and only that name appears in the message.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.connect_wa_container;
      LinearLayout connectWaContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectWaContainer == null) {
        break missingId;
      }

      id = R.id.loading;
      // A view with this id but of a class other than LoadingView fails the implicit cast here
      // with ClassCastException instead of breaking out to the missing-id message.
      LoadingView loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.empty_sticker_container;
      LinearLayout emptyStickerContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStickerContainer == null) {
        break missingId;
      }

      return new ListPanelBinding((FrameLayout) rootView, recyclerView, cardView,
          connectWaContainer, loading, emptyStickerContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
