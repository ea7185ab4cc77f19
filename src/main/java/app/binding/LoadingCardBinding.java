/*
 * Binds a FrameLayout-rooted card layout. It exposes an image with its frame, a LoadingView,
 * overlay and bottom frames, a CardView, plus adPlaceholder and adView. inflate builds the tree
 * and optionally attaches it, then bind resolves all eight children in one pass. bind refuses to
 * build the binding if any child is missing, reporting the first absent id by name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

public final class LoadingCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FrameLayout imageFrame;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final FrameLayout overlayFrame;

  @NonNull
  public final FrameLayout bottomFrame;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView adPlaceholder;

  @NonNull
  public final FrameLayout adView;

  private LoadingCardBinding(@NonNull FrameLayout rootView, @NonNull ImageView imageView,
      @NonNull FrameLayout imageFrame, @NonNull LoadingView loadingView,
      @NonNull FrameLayout overlayFrame, @NonNull FrameLayout bottomFrame,
      @NonNull CardView cardView, @NonNull ImageView adPlaceholder, @NonNull FrameLayout adView) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.imageFrame = imageFrame;
    this.loadingView = loadingView;
    this.overlayFrame = overlayFrame;
    this.bottomFrame = bottomFrame;
    this.cardView = cardView;
    this.adPlaceholder = adPlaceholder;
    this.adView = adView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated detached with parent only for layout parameters, then added to parent
    // when requested. parent must therefore be non-null in that case.
    View root = inflater.inflate(2131558741, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingCardBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so when a lookup returns null and the block is left, id
    // names the view that was not found.
    int id;
    missingId: {
      id = 2131361913;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131361918;
      FrameLayout imageFrame = ViewBindings.findChildViewById(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      id = 2131361924;
      // Assigning the generic lookup result to LoadingView inserts a checked cast. A view that has
      // this id but another class throws ClassCastException rather than the missing-view error.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
      if (overlayFrame == null) {
        break missingId;
      }

      // The checks are not in ascending numeric order: bottomFrame is checked after overlayFrame.
      // When several children are missing, the one reported follows this written sequence.
      id = 2131361908;
      FrameLayout bottomFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomFrame == null) {
        break missingId;
      }

      id = 2131362148;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      // adPlaceholder and adView use R constants but are required just like the others; a layout
      // without them cannot be bound.
      id = R.id.ad_placeholder;
      ImageView adPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (adPlaceholder == null) {
        break missingId;
      }

      id = R.id.ad_view;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after every child lookup has succeeded.
      return new LoadingCardBinding((FrameLayout) rootView, imageView, imageFrame, loadingView,
          overlayFrame, bottomFrame, cardView, adPlaceholder, adView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
