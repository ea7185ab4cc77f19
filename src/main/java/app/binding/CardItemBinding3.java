/*
 * Gives typed access to the six required child views of the card_item3 layout under a FrameLayout
 * root: a MaterialCardView, three ImageViews, a plain view and a ProgressBar. inflate creates the
 * tree and passes it to bind. bind finds each child by id in declaration order and either returns
 * a binding that holds every one or throws a NullPointerException carrying the resource name of
 * the first id not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Binds R.layout.card_item3: a FrameLayout root and 6 required child views, looked up by id.
 */
public final class CardItemBinding3 implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView multiNum;

  @NonNull
  public final ImageView multiBox;

  @NonNull
  public final View cantSelect;

  @NonNull
  public final ProgressBar isDownloading;

  private CardItemBinding3(@NonNull FrameLayout rootView, @NonNull MaterialCardView cardView,
      @NonNull ImageView image, @NonNull ImageView multiNum, @NonNull ImageView multiBox,
      @NonNull View cantSelect, @NonNull ProgressBar isDownloading) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.image = image;
    this.multiNum = multiNum;
    this.multiBox = multiBox;
    this.cantSelect = cantSelect;
    this.isDownloading = isDownloading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding3 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while not attaching still lets it supply layout params, and attaching is
    // done by hand below. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.card_item3, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemBinding3 bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // id is reassigned before each lookup, so when a break leaves the block it still names the
    // view that failed. For a root missing both multi_box and is_downloading, the message names
    // multi_box because it is sought first.
    missingId: {
      id = R.id.card_view;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.multi_num;
      ImageView multiNum = ViewBindings.findChildViewById(rootView, id);
      if (multiNum == null) {
        break missingId;
      }

      id = R.id.multi_box;
      ImageView multiBox = ViewBindings.findChildViewById(rootView, id);
      if (multiBox == null) {
        break missingId;
      }

      id = R.id.cant_select;
      View cantSelect = ViewBindings.findChildViewById(rootView, id);
      if (cantSelect == null) {
        break missingId;
      }

      id = R.id.is_downloading;
      ProgressBar isDownloading = ViewBindings.findChildViewById(rootView, id);
      if (isDownloading == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after all six lookups succeed, and another root type throws
      // ClassCastException here.
      return new CardItemBinding3((FrameLayout) rootView, cardView, image, multiNum, multiBox,
          cantSelect, isDownloading);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
