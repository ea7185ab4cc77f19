/*
 * Binds the search layout: a FrameLayout root with clear and search icons, a title, three cards,
 * two AppCompatEditText fields, a second clear image and an error text. inflate creates the layout
 * and calls bind, which finds the ten children in a fixed order and stops at the first one that is
 * missing. All fields are final and set only by the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView clearButton;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final CardView leftCard;

  @NonNull
  public final CardView rightCard;

  @NonNull
  public final AppCompatEditText input;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final AppCompatEditText passwordEt;

  @NonNull
  public final ImageView clearBtn;

  @NonNull
  public final TextView errorTv;

  /**
   * Arguments are positional and several share a type, for example input and passwordEt, or the
   * three CardViews. The call in bind must therefore follow this order exactly.
   */
  private SearchBinding(@NonNull final FrameLayout rootView, @NonNull final ImageView clearButton,
      @NonNull final ImageView searchIcon, @NonNull final TextView titleText,
      @NonNull final CardView leftCard, @NonNull final CardView rightCard,
      @NonNull final AppCompatEditText input, @NonNull final CardView mainCard, @NonNull final AppCompatEditText passwordEt, @NonNull final ImageView clearBtn, @NonNull final TextView errorTv) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.searchIcon = searchIcon;
    this.titleText = titleText;
    this.leftCard = leftCard;
    this.rightCard = rightCard;
    this.input = input;
    this.mainCard = mainCard;
    this.passwordEt = passwordEt;
    this.clearBtn = clearBtn;
    this.errorTv = errorTv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent, final boolean attachToParent) {
    // attach false keeps the search root as the returned view, so bind receives it; parent still
    // supplies the layout params.
    final View root = inflater.inflate(R.layout.search, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBinding bind(@NonNull final View rootView) {
    // On a missing view, breaks out with its id.
    int id;
    missingId: {
      // clearButton here and clearBtn below come from two distinct ids, R.id.clearButton and
      // R.id.clear_btn, and both must exist.
      id = R.id.clearButton;
      final ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.searchIcon;
      final ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      id = R.id.titleText;
      final TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.leftCard;
      final CardView leftCard = ViewBindings.findChildViewById(rootView, id);
      if (leftCard == null) {
        break missingId;
      }

      id = R.id.rightCard;
      final CardView rightCard = ViewBindings.findChildViewById(rootView, id);
      if (rightCard == null) {
        break missingId;
      }

      id = R.id.input;
      // The edit texts are assigned as AppCompatEditText, so a plain EditText under this id would
      // fail the cast rather than be reported as missing.
      final AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.main_card;
      final CardView mainCard = ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.password_et;
      final AppCompatEditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      id = R.id.clear_btn;
      final ImageView clearBtn = ViewBindings.findChildViewById(rootView, id);
      if (clearBtn == null) {
        break missingId;
      }

      id = R.id.error_tv;
      final TextView errorTv = ViewBindings.findChildViewById(rootView, id);
      if (errorTv == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the root cast needs a FrameLayout.
      return new SearchBinding((FrameLayout) rootView, clearButton, searchIcon, titleText, leftCard, rightCard, input, mainCard, passwordEt, clearBtn, errorTv);
    }
    // For a layout lacking R.id.error_tv, nine lookups succeed first and the message names the
    // error_tv resource.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
