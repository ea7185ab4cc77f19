/*
 * Holds typed references to twenty children of a FrameLayout root: a ViewPager2, five
 * LinearLayouts, nine TextViews, two ImageViews, two FrameLayouts, two EditTexts and a
 * LoadingView. inflate creates the tree and passes it to bind. bind resolves the ids one by one in
 * constructor order and builds the binding only when every lookup succeeds; otherwise it throws,
 * naming the first id not found.
 */
package app.databinding;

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
import androidx.viewpager2.widget.ViewPager2;

import com.bratelio.sticker.R;
import com.calrolin.uikit.widget.loading.LoadingView;

/**
 * Binds R.layout.login_dialog: a FrameLayout root and 20 required child views, looked up by id.
 */
public final class LoginDialogBinding implements ViewBinding {
  /**
   * Only bind creates instances, and only after every lookup succeeded, so this root and each
   * public field below are non-null for the binding's lifetime.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final LinearLayout dotContainer;

  @NonNull
  public final LinearLayout optionContainer;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final LinearLayout testerContainer;

  @NonNull
  public final TextView personalBtn;

  @NonNull
  public final TextView googleBtn;

  @NonNull
  public final TextView nameBtn;

  /**
   * nameBtn2 is a separate view from nameBtn, resolved from its own id name_btn2; the two are not
   * interchangeable.
   */
  @NonNull
  public final TextView nameBtn2;

  @NonNull
  public final TextView anonymousBtn;

  @NonNull
  public final ImageView agreementCheck;

  @NonNull
  public final TextView agreementText;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final FrameLayout userNameBg;

  @NonNull
  public final EditText userNameInput;

  @NonNull
  public final FrameLayout passwordBg;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView nameSignInBtn;

  @NonNull
  public final TextView anonymousNameBtn;

  @NonNull
  public final LoadingView loadingView;

  /**
   * Arguments arrive in the same order bind looks them up, and each is stored unchanged. Swapping
   * two same-typed parameters here, where several TextViews sit side by side, would silently bind
   * the wrong views.
   */
  private LoginDialogBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 viewPager,
      @NonNull LinearLayout dotContainer, @NonNull LinearLayout optionContainer,
      @NonNull LinearLayout loginContainer, @NonNull LinearLayout testerContainer,
      @NonNull TextView personalBtn, @NonNull TextView googleBtn, @NonNull TextView nameBtn,
      @NonNull TextView nameBtn2, @NonNull TextView anonymousBtn,
      @NonNull ImageView agreementCheck, @NonNull TextView agreementText,
      @NonNull ImageView backBtn, @NonNull FrameLayout userNameBg, @NonNull EditText userNameInput,
      @NonNull FrameLayout passwordBg, @NonNull EditText passwordInput,
      @NonNull TextView nameSignInBtn, @NonNull TextView anonymousNameBtn,
      @NonNull LoadingView loadingView) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.dotContainer = dotContainer;
    this.optionContainer = optionContainer;
    this.loginContainer = loginContainer;
    this.testerContainer = testerContainer;
    this.personalBtn = personalBtn;
    this.googleBtn = googleBtn;
    this.nameBtn = nameBtn;
    this.nameBtn2 = nameBtn2;
    this.anonymousBtn = anonymousBtn;
    this.agreementCheck = agreementCheck;
    this.agreementText = agreementText;
    this.backBtn = backBtn;
    this.userNameBg = userNameBg;
    this.userNameInput = userNameInput;
    this.passwordBg = passwordBg;
    this.passwordInput = passwordInput;
    this.nameSignInBtn = nameSignInBtn;
    this.anonymousNameBtn = anonymousNameBtn;
    this.loadingView = loadingView;
  }

  /**
   * Returns the root as a FrameLayout rather than View, matching the cast made in bind.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attach false even when attaching, so the parent only supplies layout params
   * during inflation. The root is added by addView afterwards, which needs a non-null parent
   * whenever attachToParent is true.
   */
  @NonNull
  public static LoginDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout holding all twenty ids. ViewBindings.findChildViewById looks
   * each id up under rootView and yields null when it is absent.
   */
  @NonNull
  public static LoginDialogBinding bind(@NonNull View rootView) {
    // The first required view that is missing is reported by its id name.
    int id;
    // Each step sets id before its lookup so that, on break, id names exactly the view that
    // failed; the lookups after it are skipped.
    missingId: {
      id = R.id.view_pager;
      // The lookup's generic return is cast to the declared type, so a view with this id of
      // another class throws ClassCastException instead of reaching the null check.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.dot_container;
      LinearLayout dotContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotContainer == null) {
        break missingId;
      }

      id = R.id.option_container;
      LinearLayout optionContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionContainer == null) {
        break missingId;
      }

      id = R.id.login_container;
      LinearLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.tester_container;
      LinearLayout testerContainer = ViewBindings.findChildViewById(rootView, id);
      if (testerContainer == null) {
        break missingId;
      }

      id = R.id.personal_btn;
      TextView personalBtn = ViewBindings.findChildViewById(rootView, id);
      if (personalBtn == null) {
        break missingId;
      }

      id = R.id.google_btn;
      TextView googleBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleBtn == null) {
        break missingId;
      }

      id = R.id.name_btn;
      TextView nameBtn = ViewBindings.findChildViewById(rootView, id);
      if (nameBtn == null) {
        break missingId;
      }

      id = R.id.name_btn2;
      TextView nameBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (nameBtn2 == null) {
        break missingId;
      }

      id = R.id.anonymous_btn;
      TextView anonymousBtn = ViewBindings.findChildViewById(rootView, id);
      if (anonymousBtn == null) {
        break missingId;
      }

      id = R.id.agreement_check;
      ImageView agreementCheck = ViewBindings.findChildViewById(rootView, id);
      if (agreementCheck == null) {
        break missingId;
      }

      id = R.id.agreement_text;
      TextView agreementText = ViewBindings.findChildViewById(rootView, id);
      if (agreementText == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      // The two FrameLayout backgrounds and their EditTexts are looked up as four independent ids;
      // nothing here checks that each input sits inside its background.
      id = R.id.user_name_bg;
      FrameLayout userNameBg = ViewBindings.findChildViewById(rootView, id);
      if (userNameBg == null) {
        break missingId;
      }

      id = R.id.user_name_input;
      EditText userNameInput = ViewBindings.findChildViewById(rootView, id);
      if (userNameInput == null) {
        break missingId;
      }

      id = R.id.password_bg;
      FrameLayout passwordBg = ViewBindings.findChildViewById(rootView, id);
      if (passwordBg == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.name_sign_in_btn;
      TextView nameSignInBtn = ViewBindings.findChildViewById(rootView, id);
      if (nameSignInBtn == null) {
        break missingId;
      }

      id = R.id.anonymous_name_btn;
      TextView anonymousNameBtn = ViewBindings.findChildViewById(rootView, id);
      if (anonymousNameBtn == null) {
        break missingId;
      }

      id = R.id.loading_view;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null; the cast of rootView throws
      // ClassCastException if the root is not a FrameLayout.
      return new LoginDialogBinding((FrameLayout) rootView, viewPager, dotContainer,
          optionContainer, loginContainer, testerContainer, personalBtn, googleBtn, nameBtn,
          nameBtn2, anonymousBtn, agreementCheck, agreementText, backBtn, userNameBg,
          userNameInput, passwordBg, passwordInput, nameSignInBtn, anonymousNameBtn, loadingView);
    }
    // Example: if only password_input is missing, the sixteen earlier lookups succeed, the break
    // leaves id at password_input, and the message ends with its full package:id/password_input
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
