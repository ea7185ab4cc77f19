/*
 * Gives a bookmark row typed access to its name, count, selection icon and animation tag. The
 * inflate overloads build the row and pass it to bind, which finds the four children in order and
 * throws on the first one missing. bind casts the root to LinearLayout only once all four lookups
 * have passed.
 */
package bookmark.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.bookmark_item: a LinearLayout root and 4 required child views, looked up by id.
 */
public final class BookmarkItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageView select;

  @NonNull
  public final TextView animTag;

  private BookmarkItemBinding(@NonNull LinearLayout rootView, @NonNull TextView name,
      @NonNull TextView count, @NonNull ImageView select, @NonNull TextView animTag) {
    this.rootView = rootView;
    this.name = name;
    this.count = count;
    this.select = select;
    this.animTag = animTag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the row's root gets no layout params from a parent; its own
   * layout_width and layout_height take effect only when a container assigns params.
   */
  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand after inflating, so the returned root is the row itself.
    // When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.bookmark_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkItemBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // If count is missing, for instance, id is still R.id.count when the block breaks, and select
    // and anim_tag are never searched.
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.select;
      ImageView select = ViewBindings.findChildViewById(rootView, id);
      if (select == null) {
        break missingId;
      }

      id = R.id.anim_tag;
      TextView animTag = ViewBindings.findChildViewById(rootView, id);
      if (animTag == null) {
        break missingId;
      }

      return new BookmarkItemBinding((LinearLayout) rootView, name, count, select, animTag);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
