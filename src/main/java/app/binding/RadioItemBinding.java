/*
 * Holds typed references to the five child views of the radio_item layout, found once by id.
 * inflate creates the layout, optionally attaches it, then calls bind. bind checks icon, title,
 * subtitle, radio button and the pack_is_anim image in that order and either builds the binding or
 * throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/** View Binding wrapper for radio_item. */
public final class RadioItemBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final AppCompatRadioButton radioButton;

  @NonNull
  public final ImageView packIsAnim;

  private RadioItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull TextView title, @NonNull TextView subtitle,
      @NonNull AppCompatRadioButton radioButton, @NonNull ImageView packIsAnim) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
    this.subtitle = subtitle;
    this.radioButton = radioButton;
    this.packIsAnim = packIsAnim;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RadioItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, because with true inflate would return the parent rather than the new
    // row; the row is attached by hand afterwards. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.radio_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RadioItemBinding bind(@NonNull View view) {
    int id;
    // Each id is recorded before its lookup, so breaking out of this labeled block leaves id at
    // the first missing view, and the code after the block builds the message from it.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(view, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(view, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(view, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.radio_button;
      AppCompatRadioButton radioButton = ViewBindings.findChildViewById(view, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.pack_is_anim;
      ImageView packIsAnim = ViewBindings.findChildViewById(view, id);
      if (packIsAnim == null) {
        break missingId;
      }

      // Reached only when every lookup succeeds; the cast requires the item's root to be a
      // ConstraintLayout.
      return new RadioItemBinding((ConstraintLayout) view, icon, title, subtitle, radioButton, packIsAnim);
    }
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
