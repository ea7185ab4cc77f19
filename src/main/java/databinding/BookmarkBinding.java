/*
 * Gives typed references to the views of the bookmark editing layout: cancel and done buttons, a
 * text field with its flag icon, and a hide switch. It can be built only by inflating and then
 * binding, or by binding a root that is already inflated. bind returns an object only when each
 * required view is found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.R;

/**
 * Binds R.layout.bookmark: a LinearLayout root and 6 required child views, looked up by id.
 */
public final class BookmarkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final TextView doneBtn;

  @NonNull
  public final EditText newEdt;

  @NonNull
  public final ImageView newEdtFlag;

  @NonNull
  public final SwitchCompat hideSwitch;

  /**
   * Reached only from bind, with views that have already passed the null checks.
   */
  private BookmarkBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull TextView cancelBtn, @NonNull TextView doneBtn, @NonNull EditText newEdt,
      @NonNull ImageView newEdtFlag, @NonNull SwitchCompat hideSwitch) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.cancelBtn = cancelBtn;
    this.doneBtn = doneBtn;
    this.newEdt = newEdt;
    this.newEdtFlag = newEdtFlag;
    this.hideSwitch = hideSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * There is no parent-free overload here. When attachToParent is true, parent must be non-null
   * because the root is added to it.
   */
  @NonNull
  public static BookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root itself, which bind requires, while
    // the parent still supplies its layout params.
    View root = inflater.inflate(R.layout.bookmark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root must be a LinearLayout; that cast happens only after all lookups succeed.
   */
  @NonNull
  public static BookmarkBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // A failed lookup leaves this block with id naming the view that was not found; a full pass
    // returns from inside.
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.done_btn;
      TextView doneBtn = ViewBindings.findChildViewById(rootView, id);
      if (doneBtn == null) {
        break missingId;
      }

      id = R.id.new_edt;
      // The view under this id must be an EditText, or the assignment throws a ClassCastException.
      EditText newEdt = ViewBindings.findChildViewById(rootView, id);
      if (newEdt == null) {
        break missingId;
      }

      id = R.id.new_edt_flag;
      ImageView newEdtFlag = ViewBindings.findChildViewById(rootView, id);
      if (newEdtFlag == null) {
        break missingId;
      }

      id = R.id.hide_switch;
      // The view under this id must be a SwitchCompat, not a platform Switch.
      SwitchCompat hideSwitch = ViewBindings.findChildViewById(rootView, id);
      if (hideSwitch == null) {
        break missingId;
      }

      return new BookmarkBinding((LinearLayout) rootView, contentLayout, cancelBtn, doneBtn,
          newEdt, newEdtFlag, hideSwitch);
    }
    // The failed id becomes its full resource name, such as the package name, then id/, then
    // done_btn, in the thrown message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
