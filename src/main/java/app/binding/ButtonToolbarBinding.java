/*
 * Binds a ConstraintLayout-rooted layout that holds a toolbar, several frames, an icon, an image
 * placeholder and a set of state buttons. inflate inflates the layout and passes the root to bind.
 * bind finds each required child in a fixed order and builds the binding only when none is
 * missing, throwing with the missing view's resource name otherwise. The fields are assigned once
 * in the private constructor and read directly by callers.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.widget.button.CalrolinStateButton;

/**
 * Created only through bind; each field keeps the view found at construction, and getRoot always
 * returns the same root.
 */
public final class ButtonToolbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout frameTop;

  @NonNull
  public final FrameLayout frameMiddle;

  @NonNull
  public final FrameLayout frameBottom;

  @NonNull
  public final CalrolinStateButton buttonPrimary;

  @NonNull
  public final CalrolinStateButton buttonSecondary;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final CalrolinStateButton buttonTertiary;

  @NonNull
  public final CalrolinStateButton buttonQuaternary;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView adPlaceholder;

  @NonNull
  public final CalrolinStateButton addToWhatsapp;

  /**
   * fillSaveHdButton and strokeSaveHdButton share a type with the other state buttons, so only
   * their ids tell them apart during lookup.
   */
  @NonNull
  public final CalrolinStateButton fillSaveHdButton;

  @NonNull
  public final CalrolinStateButton saveButton;

  @NonNull
  public final CalrolinStateButton strokeSaveHdButton;

  /**
   * Pure assignment with no checks; a null here could only come from a caller other than bind,
   * which rejects every missing view first.
   */
  private ButtonToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout frameTop, @NonNull FrameLayout frameMiddle,
      @NonNull FrameLayout frameBottom, @NonNull CalrolinStateButton buttonPrimary,
      @NonNull CalrolinStateButton buttonSecondary, @NonNull ImageView imageIcon,
      @NonNull CalrolinStateButton buttonTertiary, @NonNull CalrolinStateButton buttonQuaternary,
      @NonNull Toolbar toolbar, @NonNull ImageView adPlaceholder, @NonNull CalrolinStateButton addToWhatsapp, @NonNull CalrolinStateButton fillSaveHdButton, @NonNull CalrolinStateButton saveButton, @NonNull CalrolinStateButton strokeSaveHdButton) {
    this.rootView = rootView;
    this.frameTop = frameTop;
    this.frameMiddle = frameMiddle;
    this.frameBottom = frameBottom;
    this.buttonPrimary = buttonPrimary;
    this.buttonSecondary = buttonSecondary;
    this.imageIcon = imageIcon;
    this.buttonTertiary = buttonTertiary;
    this.buttonQuaternary = buttonQuaternary;
    this.toolbar = toolbar;
    this.adPlaceholder = adPlaceholder;
    this.addToWhatsapp = addToWhatsapp;
    this.fillSaveHdButton = fillSaveHdButton;
    this.saveButton = saveButton;
    this.strokeSaveHdButton = strokeSaveHdButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, giving a detached root that the caller must place in a
   * hierarchy.
   */
  @NonNull
  public static ButtonToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attachment is left to the explicit addView so
    // that the return value stays the inflated root.
    View root = inflater.inflate(2131558439, parent, false);
    // Needs a non-null parent when true, or addView throws NullPointerException; a later failure
    // in bind leaves the root attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a ConstraintLayout, because it is cast in the final constructor call.
   */
  @NonNull
  public static ButtonToolbarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // id always holds the id of the lookup in progress. If the toolbar lookup fails after the
      // eight before it succeed, the error path reports the toolbar's resource name.
      id = 2131361918;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = 2131361923;
      FrameLayout frameMiddle = ViewBindings.findChildViewById(rootView, id);
      if (frameMiddle == null) {
        break missingId;
      }

      id = 2131361927;
      FrameLayout frameBottom = ViewBindings.findChildViewById(rootView, id);
      if (frameBottom == null) {
        break missingId;
      }

      id = 2131361952;
      CalrolinStateButton buttonPrimary = ViewBindings.findChildViewById(rootView, id);
      if (buttonPrimary == null) {
        break missingId;
      }

      id = 2131362485;
      CalrolinStateButton buttonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (buttonSecondary == null) {
        break missingId;
      }

      id = 2131362677;
      ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
      if (imageIcon == null) {
        break missingId;
      }

      id = 2131363541;
      CalrolinStateButton buttonTertiary = ViewBindings.findChildViewById(rootView, id);
      if (buttonTertiary == null) {
        break missingId;
      }

      id = 2131363773;
      CalrolinStateButton buttonQuaternary = ViewBindings.findChildViewById(rootView, id);
      if (buttonQuaternary == null) {
        break missingId;
      }

      id = 2131364003;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // R resolves within app.binding because it is not imported; these ids go through the same
      // null checks as the literal ones.
      id = R.id.ad_placeholder;
      ImageView adPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (adPlaceholder == null) {
        break missingId;
      }

      id = R.id.add_to_whatsapp;
      CalrolinStateButton addToWhatsapp = ViewBindings.findChildViewById(rootView, id);
      if (addToWhatsapp == null) {
        break missingId;
      }

      id = R.id.fill_save_hd_button;
      CalrolinStateButton fillSaveHdButton = ViewBindings.findChildViewById(rootView, id);
      if (fillSaveHdButton == null) {
        break missingId;
      }

      id = R.id.save_button;
      CalrolinStateButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.stroke_save_hd_button;
      CalrolinStateButton strokeSaveHdButton = ViewBindings.findChildViewById(rootView, id);
      if (strokeSaveHdButton == null) {
        break missingId;
      }

      // The argument order must follow the constructor's parameters; the many CalrolinStateButton
      // arguments would accept any order of those buttons without a compile error.
      return new ButtonToolbarBinding((ConstraintLayout) rootView, frameTop, frameMiddle,
          frameBottom, buttonPrimary, buttonSecondary, imageIcon, buttonTertiary,
          buttonQuaternary, toolbar, adPlaceholder, addToWhatsapp, fillSaveHdButton, saveButton, strokeSaveHdButton);
    }
    // If the id itself is unknown to the resources, getResourceName throws
    // Resources.NotFoundException before the NullPointerException is built.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
