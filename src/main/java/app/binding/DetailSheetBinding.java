/*
 * Gives typed access to eleven children of the detail_sheet layout: a RecyclerView, two cards, an
 * ad container, an image, an overlay and several text views and containers. inflate creates the
 * layout and hands its root to bind. bind looks up each child under that root in field order and
 * builds the binding only if all of them exist; otherwise it throws, naming the first id it did
 * not find. The fields are final and set once, so a binding stays tied to the view tree it was
 * created from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.bratelio.sticker.ads.widget.RectFrameLayout;

/**
 * Binds R.layout.detail_sheet: a ConstraintLayout root and 11 required child views, looked up by
 * id.
 */
public final class DetailSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final LinearLayout buttonRow;

  @NonNull
  public final RectFrameLayout adContainer;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final View overlay;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final CardView firstCard;

  @NonNull
  public final CardView secondCard;

  private DetailSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull LinearLayout buttonRow,
      @NonNull RectFrameLayout adContainer, @NonNull ImageView iconImage,
      @NonNull TextView headerText, @NonNull TextView titleText, @NonNull TextView priceText,
      @NonNull View overlay, @NonNull RecyclerView recyclerView, @NonNull CardView firstCard,
      @NonNull CardView secondCard) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.buttonRow = buttonRow;
    this.adContainer = adContainer;
    this.iconImage = iconImage;
    this.headerText = headerText;
    this.titleText = titleText;
    this.priceText = priceText;
    this.overlay = overlay;
    this.recyclerView = recyclerView;
    this.firstCard = firstCard;
    this.secondCard = secondCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent supply layout params for
    // the root. The attach itself is done by addView below, and only when requested, so bind
    // always receives the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.detail_sheet, parent, false);
    if (attachToParent) {
      // parent is dereferenced here, so a caller that asks to attach must pass a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailSheetBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Checks run in a fixed order, from contentLayout through second_card, and only the first
    // missing view in that order is reported. For example, with both price_text and overlay
    // absent, the message names price_text.
    missingId: {
      id = R.id.contentLayout;
      FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.button_row;
      LinearLayout buttonRow = ViewBindings.findChildViewById(rootView, id);
      if (buttonRow == null) {
        break missingId;
      }

      id = R.id.ad_container;
      RectFrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.header_text;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.price_text;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.overlay;
      // overlay is typed as plain View, so a view of any class with this id passes. The other
      // lookups assign to a specific type, so a found view of another class fails there with
      // ClassCastException instead of the missing-id message.
      View overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.first_card;
      CardView firstCard = ViewBindings.findChildViewById(rootView, id);
      if (firstCard == null) {
        break missingId;
      }

      id = R.id.second_card;
      CardView secondCard = ViewBindings.findChildViewById(rootView, id);
      if (secondCard == null) {
        break missingId;
      }

      // The root cast happens only after all children are found, so a root of another class gives
      // ClassCastException here rather than a missing-view message.
      return new DetailSheetBinding((ConstraintLayout) rootView, contentLayout, buttonRow,
          adContainer, iconImage, headerText, titleText, priceText, overlay, recyclerView,
          firstCard, secondCard);
    }
    // getResourceName yields the package:type/entry form of the id, and that string becomes the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
