/*
 * Binds a LinearLayout-rooted layout that holds an EditText, a TextView, a LoadingView, three
 * ImageViews and four FrameLayouts, giving callers typed access to all ten children. inflate
 * produces the root and passes it to bind, which looks up each child and constructs the binding
 * only when all ten are present; otherwise it throws NullPointerException naming the absent
 * resource. The root is cast to LinearLayout inside the constructor call, so a root of another
 * type fails only after every child lookup has succeeded.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.loading.LoadingView;

public final class SearchInputBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView clearImage;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final FrameLayout actionFrame;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final FrameLayout iconFrame;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout innerFrame;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Positional and private; bind passes the cast root first, then the children in this parameter
   * order, which differs from its lookup order.
   */
  private SearchInputBinding(@NonNull LinearLayout rootView, @NonNull ImageView clearImage,
      @NonNull TextView hintText, @NonNull ImageView closeImage, @NonNull FrameLayout actionFrame,
      @NonNull EditText inputField, @NonNull ImageView searchImage, @NonNull FrameLayout iconFrame,
      @NonNull FrameLayout contentFrame, @NonNull FrameLayout innerFrame,
      @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.clearImage = clearImage;
    this.hintText = hintText;
    this.closeImage = closeImage;
    this.actionFrame = actionFrame;
    this.inputField = inputField;
    this.searchImage = searchImage;
    this.iconFrame = iconFrame;
    this.contentFrame = contentFrame;
    this.innerFrame = innerFrame;
    this.loadingView = loadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated LinearLayout itself; when attachToParent is true it is
    // then added to parent by hand, and bind receives the root either way.
    View root = inflater.inflate(2131558673, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchInputBinding bind(@NonNull View rootView) {
    // Required children are looked up in turn; the first one missing is reported by its id.
    int id;
    // A failed lookup leaves the block through a break, skipping the constructor call and every
    // remaining lookup.
    missingId: {
      id = 2131361913;
      ImageView clearImage = ViewBindings.findChildViewById(rootView, id);
      if (clearImage == null) {
        break missingId;
      }

      id = 2131361918;
      FrameLayout iconFrame = ViewBindings.findChildViewById(rootView, id);
      if (iconFrame == null) {
        break missingId;
      }

      id = 2131361924;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout actionFrame = ViewBindings.findChildViewById(rootView, id);
      if (actionFrame == null) {
        break missingId;
      }

      id = 2131361908;
      FrameLayout innerFrame = ViewBindings.findChildViewById(rootView, id);
      if (innerFrame == null) {
        break missingId;
      }

      id = 2131362253;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = 2131363565;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = 2131363575;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      // If the EditText is absent, the eight lookups before it have passed, id holds its id, and
      // the searchImage lookup never runs.
      id = 2131363576;
      EditText inputField = ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = 2131363577;
      ImageView searchImage = ViewBindings.findChildViewById(rootView, id);
      if (searchImage == null) {
        break missingId;
      }

      // The cast is the last step, so a root of the wrong class throws ClassCastException only
      // after all ten children have been found.
      return new SearchInputBinding((LinearLayout) rootView, clearImage, hintText, closeImage,
          actionFrame, inputField, searchImage, iconFrame, contentFrame, innerFrame, loadingView);
    }
    // Reached only by a break; id is converted to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
