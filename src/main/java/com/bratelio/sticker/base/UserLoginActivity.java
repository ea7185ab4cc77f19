/*
 * Runs a login screen that signs the user in with Google or Facebook through Firebase Auth, with a
 * tester account checked against stored preferences, or lets them skip. A provider button first
 * passes checkAgreed and takes the loginInProgress flag, then launches the provider flow. Results
 * come back through onActivityResult for Google or through the Facebook callback registered in
 * onCreate. Each result becomes an AuthCredential that signInWithCredential links to, or signs in
 * as, a Firebase user. finishLogin then stores the user in UserCenter, reports the outcome to
 * StickerPackLoader and analytics, and closes the activity; every failed attempt must pass through
 * resetLoginState so a new one can start.
 */
package com.bratelio.sticker.base;

import app.analytics2.Analytics;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import core.AppContext;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.calrolin.common.utils.DisplayUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.uc.UserCenter;

import remoteconfig.AppConfig;

import app.dialog2.LoadingDialog;
import app.dialog2.MessageDialog;

import com.bratelio.sticker.utils.CrashReporter;
import com.bratelio.sticker.utils.ToastUtils;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import log.Logger;

import app.storage.PreferenceStore;

import app.sticker.StickerPackLoader;
import app.sticker5.ServiceLocator;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import app.base.BaseActivity;
public class UserLoginActivity extends BaseActivity {
    /**
     * Stops a second provider login from starting while one runs. The start methods set it with
     * compareAndSet and only resetLoginState clears it, so every path that ends an attempt must
     * call resetLoginState or the buttons stay dead.
     */
    private AtomicBoolean loginInProgress = new AtomicBoolean(false);

    private FirebaseAuth firebaseAuth;
    private CallbackManager callbackManager;
    private EditText usernameInput;
    private EditText passwordInput;
    private View agreeView;
    private LinearLayout emailForm;

    /**
     * Wall-clock start of the current provider attempt, read by finishLogin for time_used. Both
     * dialogs set it to 0, so a skip or anonymous finish reports "0" instead of a stale duration.
     */
    private long loginStartTime;

    private View.OnClickListener clickListener = this::onButtonClick;

    private AnimationDrawable backgroundAnimation;

    /**
     * Driven by the 1 → 1.8 → 1 animator from checkAgreed. Scale follows the value and alpha is
     * 0.4 times it, so at the peak of 1.8 alpha is 0.72 and at 1 it is 0.4.
     */
    private void onPulseUpdate(ValueAnimator valueAnimator) {
        agreeView.setScaleX((Float) valueAnimator.getAnimatedValue());
        agreeView.setScaleY((Float) valueAnimator.getAnimatedValue());
        agreeView.setAlpha((Float) valueAnimator.getAnimatedValue() * 0.4f);
    }

    /**
     * The selected state of this view is the only record of consent; checkAgreed reads it and
     * initTermsView sets its starting value.
     */
    private void toggleAgree(View v) {
        agreeView.setSelected(!agreeView.isSelected());
    }

    /**
     * Shared handler for the four views wired in onCreate: H starts Google, G starts Facebook, F
     * opens the anonymous-confirm dialog, and g opens the skip dialog with action "close". Any
     * other id does nothing.
     */
    private void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.H) {
            startGoogleLogin();
        } else if (id == R.id.G) {
            startFacebookLogin();
        } else if (id == R.id.F) {
            showCancelDialog();
        } else if (id == R.id.g) {
            showSkipDialog("close");
        }
    }

    /**
     * The first tap shows the tester form and hides both provider buttons. Once the form is
     * visible, each further tap submits it; nothing here hides the form again.
     */
    private void toggleEmailForm(View v) {
        if (emailForm.getVisibility() == View.VISIBLE) {
            loginWithTestAccount();
        } else {
            findViewById(R.id.G).setVisibility(View.GONE);
            findViewById(R.id.H).setVisibility(View.GONE);
            emailForm.setVisibility(View.VISIBLE);
        }
    }

    private static void dismissDialog(MessageDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Makes no Firebase call. finishLogin reads whatever Firebase user is current, so this counts
     * as a login only if a non-anonymous user is already signed in.
     */
    private void signInAnonymously() {
        finishLogin("anonymously");
    }

    /**
     * The loading dialog shown here stays up for the 1.5 s delay and is closed by resetLoginState
     * inside finishLogin.
     */
    private void onConfirmAnonymous(MessageDialog dialog, View view) {
        dialog.dismiss();
        showProgress(null);
        ThreadUtils.postDelayed(() -> {
            signInAnonymously();
        }, 1500);
    }

    /**
     * Completion handler for the task started in signInWithCredential. If a link to existUser
     * fails, it retries once as a plain sign-in by passing null; that retry has no existUser, so a
     * second failure goes to onSignInFailed and ends the chain. On success an empty display name
     * is filled from a provider profile whose id contains method, for example "facebook" inside
     * "facebook.com".
     */
    private void onCredentialSignInComplete(FirebaseUser existUser, AuthCredential credential, String method, Task<AuthResult> task) {
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            Logger.error("UserLoginActivity", "signInWithCredential:failure", exception);
            if (existUser != null) {
                // Retry as a plain sign-in without the existing user
                signInWithCredential(null, credential, method);
            } else {
                onSignInFailed(task.getException());
            }
        } else {
            Logger.debug("UserLoginActivity", "signInWithCredential:success ");
            ToastUtils.show(this, R.string.r);
            FirebaseUser firebaseUser = null;
            if (task.getResult() != null && task.getResult().getUser() != null) {
                firebaseUser = task.getResult().getUser();
                if (firebaseUser != null && TextUtils.isEmpty(firebaseUser.getDisplayName())) {
                    // Take name and photo from the matching provider profile
                    for (UserInfo profileInfo : firebaseUser.getProviderData()) {
                        if (profileInfo.getProviderId().contains(method) && !TextUtils.isEmpty(profileInfo.getDisplayName())) {
                            // The update is asynchronous and finishLogin does not wait for it.
                            // finishLogin repeats the same provider-data lookup itself, so the
                            // stored nickname does not depend on this update finishing.
                            firebaseUser.updateProfile(new UserProfileChangeRequest.Builder()
                                    .setDisplayName(profileInfo.getDisplayName())
                                    .setPhotoUri(profileInfo.getPhotoUrl())
                                    .build())
                                    .addOnCompleteListener(UserLoginActivity::onProfileUpdated);

                        }
                    }
                }
            }
            finishLogin(method);
        }
    }

    private static void onProfileUpdated(Task<Void> task) {
        Logger.debug("UserLoginActivity", "onComplete: ");
    }

    /**
     * Both skip buttons log under the action that opened the dialog, "back" or "close".
     */
    private void onSkipCancel(MessageDialog dialog, String action, View view) {
        dialog.dismiss();
        Analytics.trackEvent(this, "Login", Analytics.params().put("action", action).build(), "Skip", "Cancel");
    }

    private void onSkipSubmit(MessageDialog dialog, String action, View view) {
        dialog.dismiss();
        // finishLogin still checks the current Firebase user, so an existing non-anonymous session
        // is recorded as a login with method "none".
        finishLogin("none");
        Analytics.trackEvent(this, "Login", Analytics.params().put("action", action).build(), "Skip", "Submit");
    }


    /**
     * Shows the shared loading dialog that resetLoginState closes through
     * LoadingDialog.dismissCurrent.
     */
    private void showProgress(String text) {
        LoadingDialog.showLoadingDialogWith(this, false);
    }

    /**
     * Common end of a failed sign-in: it releases the progress state so the buttons work again,
     * shows the failure toast and reports the exception. The activity stays open.
     */
    private void onSignInFailed(Exception exception) {
        Logger.error("UserLoginActivity", "signFailed: ", exception);
        resetLoginState();
        ToastUtils.show(this, R.string.m);
        CrashReporter.recordException(exception);
    }

    /**
     * Ends every login path except the tester path. Success means Firebase has a current user who
     * is not anonymous. The nickname then comes from the user's display name, or, if that is
     * empty, from the first provider profile whose id contains method and has a name. nicknameStr
     * carries the photo URL string from the same source. StickerPackLoader hears the result either
     * way.
     */
    private void finishLogin(String method) {
        String nickname = null;
        String nicknameStr = null;
        boolean loginSuccess = false;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && !user.isAnonymous()) {
            loginSuccess = true;
        }
        if (loginSuccess) {
            nickname = user.getDisplayName();
            nicknameStr = user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : null;
            if (TextUtils.isEmpty(nickname)) {
                for (UserInfo profileInfo : user.getProviderData()) {
                    if (profileInfo.getProviderId().contains(method) && !TextUtils.isEmpty(profileInfo.getDisplayName())) {
                        nickname = profileInfo.getDisplayName();
                        nicknameStr = profileInfo.getPhotoUrl() != null ? profileInfo.getPhotoUrl().toString() : null;
                        break;
                    }
                }
            }

            // On a successful login this resets join_group to false, stores the new user in
            // UserCenter and then clears its authorization and refreshes it.
            PreferenceStore.getInstance().put("join_group", Boolean.FALSE);
            UserCenter.getInstance().setUser(true, UserCenter.getInstance().createUser(user.getUid(), nickname, method, nicknameStr));
            UserCenter.getInstance().clearAuthorization();
            UserCenter.getInstance().refreshUser();
            StickerPackLoader.onLoginResult(true);
        } else {
            StickerPackLoader.onLoginResult(false);
        }
        // The loading dialog is closed and the flag released before the activity finishes.
        resetLoginState();
        // If the attempt started 3200 ms earlier, formatDuration receives 3200. A zero start time
        // (skip, or the confirm dialog) sends "0".
        Analytics.trackEvent(this, "Login", Analytics.params().put("provider_id", method).put("valid", String.valueOf(loginSuccess)).put("time_used", loginStartTime == 0 ? "0" : Analytics.formatDuration(System.currentTimeMillis() - loginStartTime)).build(), "Finished");
        finishWithTransition();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. The negative button only dismisses
     * it; the positive one leads to onConfirmAnonymous.
     */
    private void showCancelDialog() {
        loginStartTime = 0;
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.u));
        dialog.setMessage(getString(R.string.j));
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(view -> UserLoginActivity.dismissDialog(dialog, view));
        dialog.setPositiveClickListener(view -> onConfirmAnonymous(dialog, view));
        dialog.show();
    }

    /**
     * Consent is checked before the flag is taken, so a refusal leaves loginInProgress false. The
     * result arrives later through onActivityResult and the callback registered in onCreate. Only
     * a synchronous exception releases the flag here.
     */
    private void startFacebookLogin() {
        if (!checkAgreed()) {
            return;
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            return;
        }
        Analytics.trackEvent(this, "Login", Analytics.params().put("provider", "facebook").build(), "Start");
        try {
            loginStartTime = System.currentTimeMillis();
            showProgress(getString(R.string.l));
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
        } catch (Exception e) {
            ToastUtils.show(this, R.string.o);
            resetLoginState();
            CrashReporter.recordException(e);
        }
    }

    /**
     * Requests an ID token, email and profile, then launches the Google intent with request code
     * 10001, which onActivityResult routes to handleGoogleResult. The same consent and flag order
     * applies as for Facebook.
     */
    private void startGoogleLogin() {
        if (!checkAgreed()) {
            return;
        }
        if (!loginInProgress.compareAndSet(false, true)) {
            return;
        }
        Analytics.trackEvent(this, "Login", Analytics.params().put("provider", "google").build(), "Start");
        try {
            loginStartTime = System.currentTimeMillis();
            showProgress(getString(R.string.p));
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.f))
                    .requestEmail()
                    .requestProfile()
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplication(), gso);
            startActivityForResult(mGoogleSignInClient.getSignInIntent(), 10001);
        } catch (Exception e) {
            ToastUtils.show(this, R.string.q);
            resetLoginState();
            CrashReporter.recordException(e);
        }
    }

    /**
     * Bypasses Firebase. If the entered name and password equal the tester_name and
     * tester_password preferences, it stores a "Tester" user under the current UserCenter id with
     * method "Test". It never touches loginInProgress or finishLogin, so no Finished event is
     * sent.
     */
    private void loginWithTestAccount() {
        if (!checkAgreed()) {
            return;
        }
        String name = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.equals(name, PreferenceStore.getInstance().getString("tester_name")) && TextUtils.equals(password, PreferenceStore.getInstance().getString("tester_password"))) {
            UserCenter.getInstance().setUser(true, UserCenter.getInstance().createUser(UserCenter.getInstance().getUserId(), "Tester", "Test", null));
            ToastUtils.show(this, R.string.r);
            StickerPackLoader.onLoginResult(true);
            finishWithTransition();
        } else {
            ToastUtils.show(this, R.string.m);
        }
    }

    /**
     * With a currentUser the credential is linked to that account; otherwise Firebase signs in
     * with it directly. Because the listener is bound to this activity, it is not delivered once
     * the activity stops.
     */
    private void signInWithCredential(FirebaseUser currentUser, @Nullable AuthCredential credential, String method) {
        Logger.debug("UserLoginActivity", "signInWithCredential: " + method);
        // A null credential fails at once through onSignInFailed, which also releases
        // loginInProgress.
        if (credential == null) {
            onSignInFailed(new Exception("no credential"));
            return;
        }
        Task<AuthResult> authResultTask;
        if (currentUser != null) {
            authResultTask = currentUser.linkWithCredential(credential);
        } else {
            authResultTask = firebaseAuth.signInWithCredential(credential);
        }
        authResultTask.addOnCompleteListener(
                this, task -> onCredentialSignInComplete(currentUser, credential, method, task)
        );
    }

    /**
     * Logs the Skip event before asking. Cancel keeps the user on this screen and Submit ends
     * through finishLogin("none").
     */
    private void showSkipDialog(String action) {
        loginStartTime = 0;
        Analytics.trackEvent(this, "Login", Analytics.params().put("action", action).build(), "Skip");
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(getString(R.string.u));
        dialog.setMessage(getString(R.string.k));
        dialog.setCancelable(false);
        dialog.setNegativeClickListener(view -> onSkipCancel(dialog, action, view));
        dialog.setPositiveClickListener(view -> onSkipSubmit(dialog, action, view));
        dialog.show();
    }

    /**
     * The one place that ends an attempt: it closes the loading dialog and releases
     * loginInProgress so a provider button can start again.
     */
    private void resetLoginState() {
        LoadingDialog.dismissCurrent();
        loginInProgress.set(false);
    }

    /**
     * Converts the Facebook access token into a Firebase credential. Any exception, including one
     * from a null token, goes to onSignInFailed.
     */
    private void handleFacebookToken(AccessToken token) {
        try {
            Analytics.trackEvent(this, "Login", Analytics.params().put("provider", "facebook").build(), "Return");
            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
            FirebaseUser currentUser = firebaseAuth.getCurrentUser();
            signInWithCredential(currentUser, credential, "facebook");
        } catch (Exception e) {
            onSignInFailed(e);
        }
    }

    /**
     * getResult(ApiException.class) throws when the Google flow failed or was cancelled. That
     * throw lands in the catch, so the attempt ends through onSignInFailed.
     */
    private void handleGoogleResult(Intent data) {
        try {
            Analytics.trackEvent(this, "Login", Analytics.params().put("provider", "google").build(), "Return");
            Task<GoogleSignInAccount> accountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = accountTask.getResult(ApiException.class);
            String idToken = account.getIdToken();
            AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
            FirebaseUser currentUser = firebaseAuth.getCurrentUser();
            signInWithCredential(currentUser, credential, "google");
        } catch (Exception e) {
            Logger.warn("UserLoginActivity", "authWithGoogle: ", e);
            onSignInFailed(e);
        }
    }

    /**
     * Returns the selection state of the agreement view. When it is not selected, this shows a
     * toast and pulses the view from 1 to 1.8 and back over 250 ms, played six times (one run plus
     * five repeats), about 1.5 s in all. Any exception counts as agreed.
     */
    private boolean checkAgreed() {
        boolean agreed;
        try {
            agreed = agreeView.isSelected();
            if (!agreed) {
                ToastUtils.showText(this, getString(R.string.y));
                ValueAnimator pulseAnim = ValueAnimator.ofFloat(1f, 1.8f, 1f);
                pulseAnim.setDuration(250);
                pulseAnim.setRepeatCount(5);
                pulseAnim.addUpdateListener(this::onPulseUpdate);
                pulseAnim.start();
            }
            agreed = agreeView.isSelected();
        } catch (Exception e) {
            agreed = true;
        }
        return agreed;
    }

    /**
     * The starting consent comes from remote config's isTermsAgreedByDefault. The terms text is
     * HTML, and LinkMovementMethod makes its links tappable.
     */
    private void initTermsView() {
        agreeView = findViewById(R.id.Q);
        agreeView.setSelected(ServiceLocator.getService(AppConfig.class).isTermsAgreedByDefault());
        agreeView.setOnClickListener(this::toggleAgree);
        TextView termsText = findViewById(R.id.R);
        termsText.setText(Html.fromHtml(getString(R.string.w)));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001 is the Google sign-in request; other results go to the Facebook callbacks
        if (requestCode == 10001) {
            handleGoogleResult(data);
            return;
        }
        // callbackManager returns true when it took the result for the Facebook flow, and super is
        // then skipped.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back never closes the screen directly; it opens the skip dialog with action "back" and super
     * is not called.
     */
    @Override
    public void onBackPressed() {
         showSkipDialog("back");
    }

    /**
     * The Facebook SDK is initialized before the layout is set and before LoginManager is used
     * below. The root background must be an AnimationDrawable or the cast throws; onResume starts
     * it and onPause stops it. The Facebook button is hidden when config disables or hides it, and
     * the tester entry shows only when isTesterLogin is true.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(AppContext.get());
        }
        int visibility;
        setContentView(R.layout.a);
        setToolbarEnabled(false);

        View layout = findViewById(R.id.s);
        backgroundAnimation = (AnimationDrawable) layout.getBackground();
        backgroundAnimation.setEnterFadeDuration(1500);
        backgroundAnimation.setExitFadeDuration(1500);

        initTermsView();

        firebaseAuth = FirebaseAuth.getInstance();
        emailForm = findViewById(R.id.t);
        usernameInput = findViewById(R.id.U);
        passwordInput = findViewById(R.id.y);

        emailForm.setVisibility(View.GONE);
        findViewById(R.id.H).setOnClickListener(clickListener);
        findViewById(R.id.G).setOnClickListener(clickListener);
        if (!ServiceLocator.getService(AppConfig.class).isFacebookLoginEnabled() || ServiceLocator.getService(AppConfig.class).isFacebookLoginHidden()) {
            findViewById(R.id.G).setVisibility(View.GONE);
        }
        findViewById(R.id.F).setOnClickListener(clickListener);
        findViewById(R.id.g).setOnClickListener(clickListener);
        // From API 19 on, sets the top margin of view g to the status bar height so it sits below
        // the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.g).getLayoutParams();
            params.topMargin = DisplayUtils.getStatusBarHeight(this);
        }
        CardView emailButton = findViewById(R.id.I);
        visibility = ServiceLocator.getService(AppConfig.class).isTesterLogin() ? View.VISIBLE : View.GONE;
        emailButton.setVisibility(visibility);
        emailButton.setOnClickListener(this::toggleEmailForm);

        // This callback must be registered before any Facebook login starts, and onActivityResult
        // forwards results to this same callbackManager. onCancel and onError release the login
        // state themselves, while onSuccess continues to handleFacebookToken.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.debug("UserLoginActivity", "facebook:onSuccess:" + loginResult);
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Logger.debug("UserLoginActivity", "facebook:onCancel");
                resetLoginState();
                ToastUtils.show(UserLoginActivity.this, R.string.n);
            }

            @Override
            public void onError(FacebookException error) {
                Logger.error("UserLoginActivity", "facebook:onError", error);
                resetLoginState();
                ToastUtils.show(UserLoginActivity.this, R.string.o);
            }
        });
        Analytics.track(this, "Login", "Show");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backgroundAnimation != null && backgroundAnimation.isRunning()) {
            backgroundAnimation.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundAnimation != null && !backgroundAnimation.isRunning()) {
            backgroundAnimation.start();
        }
    }

    /**
     * Finishes with the custom transition pair. Both finishLogin and the tester path use it.
     */
    public void finishWithTransition() {
        finish();
        overridePendingTransition(R.anim.b, R.anim.a);
    }
}
