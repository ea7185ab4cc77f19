/*
 * Gives the sticker pack editing page typed access to its views. inflate builds the layout and
 * hands it to bind, which looks up each required child in a fixed order and fails on the first one
 * that is absent. Two of the children are included layouts, and each is bound again through its
 * own binding class, so those fields expose the included layouts' views rather than plain Views.
 * The constructor is private, so inflate and bind are the only ways to get an instance.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.binding.SingleRootBinding;
import com.bratelio.sticker.R;

/**
 * Binds R.layout.fragment_pack_edit: a FrameLayout root and 10 required child views, looked up by
 * id.
 */
public final class FragmentPackEditBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final RecyclerView stickerGrid;

  @NonNull
  public final RecyclerView selectedStickerList;

  @NonNull
  public final TextView stickerCountTip;

  @NonNull
  public final FrameLayout makePackBtnArea;

  @NonNull
  public final CardView makePackButton;

  @NonNull
  public final TextView makePackText;

  @NonNull
  public final ComposeView composeView;

  @NonNull
  public final LongPressTargetBinding longPressTarget;

  @NonNull
  public final SingleRootBinding longPressGuide;

  /**
   * Receives only views that bind has already found; the parameter order matches the order of the
   * lookups.
   */
  private FragmentPackEditBinding(@NonNull FrameLayout rootView, @NonNull ImageView backButton,
      @NonNull RecyclerView stickerGrid, @NonNull RecyclerView selectedStickerList,
      @NonNull TextView stickerCountTip, @NonNull FrameLayout makePackBtnArea,
      @NonNull CardView makePackButton, @NonNull TextView makePackText,
      @NonNull ComposeView composeView, @NonNull LongPressTargetBinding longPressTarget,
      @NonNull SingleRootBinding longPressGuide) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.stickerGrid = stickerGrid;
    this.selectedStickerList = selectedStickerList;
    this.stickerCountTip = stickerCountTip;
    this.makePackBtnArea = makePackBtnArea;
    this.makePackButton = makePackButton;
    this.makePackText = makePackText;
    this.composeView = composeView;
    this.longPressTarget = longPressTarget;
    this.longPressGuide = longPressGuide;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params for
    // the root. It also keeps the returned view as the layout's own FrameLayout rather than the
    // parent, which bind needs for its cast. If attachToParent is true and parent is null, the
    // call fails at addView.
    View root = inflater.inflate(R.layout.fragment_pack_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPackEditBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // If sticker_grid is absent, for example, id still holds R.id.sticker_grid when the block is
    // left. The remaining views are never searched, and the message carries that id's full
    // resource name, of the form package:id/sticker_grid.
    missingId: {
      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.sticker_grid;
      RecyclerView stickerGrid = ViewBindings.findChildViewById(rootView, id);
      if (stickerGrid == null) {
        break missingId;
      }

      id = R.id.selected_sticker_list;
      RecyclerView selectedStickerList = ViewBindings.findChildViewById(rootView, id);
      if (selectedStickerList == null) {
        break missingId;
      }

      id = R.id.sticker_count_tip;
      TextView stickerCountTip = ViewBindings.findChildViewById(rootView, id);
      if (stickerCountTip == null) {
        break missingId;
      }

      id = R.id.make_pack_btn_area;
      FrameLayout makePackBtnArea = ViewBindings.findChildViewById(rootView, id);
      if (makePackBtnArea == null) {
        break missingId;
      }

      id = R.id.make_pack_button;
      CardView makePackButton = ViewBindings.findChildViewById(rootView, id);
      if (makePackButton == null) {
        break missingId;
      }

      id = R.id.make_pack_text;
      TextView makePackText = ViewBindings.findChildViewById(rootView, id);
      if (makePackText == null) {
        break missingId;
      }

      id = R.id.compose_view;
      ComposeView composeView = ViewBindings.findChildViewById(rootView, id);
      if (composeView == null) {
        break missingId;
      }

      id = R.id.long_press_target;
      // The include is fetched as a plain View and passed to LongPressTargetBinding.bind. That
      // method casts it to FrameLayout and throws its own NullPointerException if its anchor child
      // is missing, before long_press_guide is ever looked up.
      View longPressTargetView = ViewBindings.findChildViewById(rootView, id);
      if (longPressTargetView == null) {
        break missingId;
      }
      LongPressTargetBinding longPressTarget = LongPressTargetBinding.bind(longPressTargetView);

      id = R.id.long_press_guide;
      View longPressGuideView = ViewBindings.findChildViewById(rootView, id);
      if (longPressGuideView == null) {
        break missingId;
      }
      SingleRootBinding longPressGuide = SingleRootBinding.bind(longPressGuideView);

      // The cast runs only after all ten lookups succeed, so a root that is not a FrameLayout
      // shows up as a ClassCastException rather than as a missing-view message.
      return new FragmentPackEditBinding((FrameLayout) rootView, backButton, stickerGrid,
          selectedStickerList, stickerCountTip, makePackBtnArea, makePackButton, makePackText,
          composeView, longPressTarget, longPressGuide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
