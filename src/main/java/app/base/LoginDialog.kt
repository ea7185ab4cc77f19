/*
 * Runs a bottom-sheet login dialog that offers Google sign-in through Firebase, a tester name and
 * password form, and, in some modes, personal or anonymous choices that only report a count to the
 * listener and close. The mode set before the view is created decides which buttons appear; for
 * any other mode a three-page pager auto-advances every 1.5 s in a coroutine gated by the paused
 * and active flags. Google sign-in launches an activity for result, turns the account into a
 * Firebase credential, links it to the current user or signs in, then signFinish builds the app
 * user, reports through finishSignIn and the OpenCallback listener, and dismisses. Failures go
 * through signFailed, which hides the loading overlay and clears the signing flag so another
 * attempt can start.
 */
package app.base

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.facebook.CallbackManager
import com.calrolin.libs.stickerpackuser.R
import com.calrolin.uc.UserCenterPublisher
import com.calrolin.uc.MultiAppTracker
import com.calrolin.uc.UserCenter
import com.calrolin.common.utils.ThreadUtils
import com.bratelio.sticker.utils.KeyboardUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.CrashReporter
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import core.AppContext
import app.databinding.LoginDialogBinding
import app.databinding.LoginPageItemBinding
import app.storage.PreferenceStore
import app.property2.AppCleaner
import app.flavor.FlavorFlags
import app.sticker.StickerPackLoader
import app.sticker5.ServiceLocator
import app.extensions.launchInViewLifecycle
import app.listener.ResultListener
import log.Logger2
import remoteconfig.AppConfig
import remoteconfig.RemoteConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

class LoginDialog : BottomSheetDialogFragment() {

    // ========= Constants =========
    companion object {
        private const val TAG = "UserLoginDialog"
    }

    // ========= View Binding =========
    private var _b: LoginDialogBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView clears _b, so code that can run
     * after the view is gone (the pager loop, loading overlay, dots) goes through _b?. instead.
     */
    private val b get() = _b!!

    // ========= Firebase / Social =========
    private var auth: FirebaseAuth? = null
    private var callbackManager: CallbackManager? = null

    // ========= Auto-play pager =========
    private lateinit var autoPlayWork: Job
    /**
     * Index of the page last selected; onPageSelected keeps it in sync with manual swipes so the
     * auto-play loop continues from the page the user chose.
     */
    private var current = 0

    // ========= Dialog flow =========
    private var mode = 0
    /**
     * Receives onCount with 1 when Google sign-in starts, 2 for anonymous or name entry and 3 for
     * personal; onToggle with each sign-in result; onPortal with "UPDATE_USER_INFO" or the tags
     * from the user-info sync.
     */
    private var listener: OpenCallback? = null
    /**
     * Set to the sign-in type at the end of a successful signFinish; onDismiss runs signFinish
     * again only when it equals "none".
     */
    private var loginType: String? = null
    /**
     * Wall-clock milliseconds taken just before the Google sign-in intent is built.
     */
    private var signStartTime = 0L
    /**
     * Blocks overlapping Google sign-ins: taken by compareAndSet in startGoogleSignIn and released
     * when launching throws or in signFailed.
     */
    private val signing = AtomicBoolean(false)
    /**
     * When true the auto-play loop skips its tick; set by onPause, onDestroyView and while the
     * pager is dragged or settling, cleared by onResume and when scrolling goes idle.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Cleared in onDestroyView so the auto-play loop returns at its next check even if
     * cancellation has not yet reached it.
     */
    private val active = AtomicBoolean(true)

    /**
     * Label attached to most analytics events; stays "unknown" unless setPortal is called.
     */
    private var portal: String = "unknown"

    // ========= Activity launchers =========
    private val signInLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> authWithGoogle(result.data) }

    // ========= Lifecycle =========
    override fun getTheme() = R.style.a

    /**
     * Hands activity results to the Facebook callback manager, when one is set, before the default
     * handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These three flavors show the sheet in normal style with a different theme.
        if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
            setStyle(STYLE_NORMAL, R.style.b)
        }
    }

    /**
     * For the same three flavors the window resizes for the soft keyboard and the sheet opens
     * fully expanded.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dlg = super.onCreateDialog(savedInstanceState)
        if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
            dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            // Posting to the main looper runs the expansion after the show callback returns, when
            // the sheet's container can be looked up and its behavior changed.
            dlg.setOnShowListener {
                // Expand bottom sheet on open
                Handler(Looper.getMainLooper()).post {
                    ((dlg as? BottomSheetDialog)?.findViewById<View>(R.id.i) as? FrameLayout)?.let { view ->
                        BottomSheetBehavior.from(view).state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            }
        }
        return dlg
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _b = LoginDialogBinding.inflate(inflater, container, false)
        return _b?.root
    }

    /**
     * Clears the binding and stops the pager loop; the cancel is wrapped because autoPlayWork is
     * lateinit and reading it throws if onViewCreated never assigned it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
        active.set(false)
        paused.set(true)
        try {
            autoPlayWork.cancel()
        } catch (e: Exception) {
            Logger2.logException(TAG, e)
        }
    }

    /**
     * After any "none" re-run of signFinish, the current user state is published if someone is
     * logged in.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Logger2.debug(TAG, "onDismiss: ")
        if (!loginType.isNullOrEmpty() && TextUtils.equals(loginType, "none")) {
            signFinish("none")
        }

        UserCenterPublisher.publishIfLoggedIn()
    }

    override fun onPause() {
        super.onPause()
        paused.set(true)
    }

    override fun onResume() {
        super.onResume()
        paused.set(false)
    }

    /**
     * Builds the views first so the pager has its adapter before the auto-play coroutine starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()

        // Auto-play slides
        autoPlayWork = lifecycleScope.launch(Dispatchers.IO) {
            if (!active.get()) return@launch
            delay(1500) // initial wait
            while (true) {
                if (!paused.get()) {
                    withContext(Dispatchers.Main) {
                        val size = _b?.viewPager?.adapter?.itemCount ?: 0
                        val next = if (size - 1 == current) 0 else current + 1
                        _b?.viewPager?.setCurrentItem(next, true)
                    }
                }
                if (!active.get()) return@launch
                delay(1500)
            }
        }

        Analytics.logEvent("Login_Dlg_Show", hashMapOf("portal" to portal))
    }

    // ========= Public API =========
    fun currentListener(): OpenCallback? = listener

    /**
     * Setting null stops all callbacks; each call site uses listener?. so a missing listener is
     * skipped.
     */
    fun onListener(cb: OpenCallback?) {
        listener = cb
    }

    fun setPortal(p: String) {
        portal = p
    }

    /**
     * Must be called before the view is created, since setupViews reads it once and later changes
     * do not rebuild the layout.
     */
    fun setMode(m: Int) {
        mode = m
    }

    // ========= UI Setup =========
    private fun setupViews() {
        // Without a binding only the auth instance is set up, so authWithGoogle's auth!! still
        // holds.
        val binding = _b
        if (binding == null) {
            auth = FirebaseAuth.getInstance()
            return
        }

        // Records which entry option was tapped, separate from the per-button events.
        val logEntry = { mode: String ->
            Analytics.logEventParams("Login_Dlg_Mode_Click", AnalyticsParams.fromPortal(mode))
        }

        when (mode) {
            // Personal button reports 3 and closes; the tester name button shows only when remote
            // config enables tester login.
            1 -> {
                binding.viewPager.visibility = View.GONE
                binding.dotContainer.visibility = View.GONE
                binding.optionContainer.visibility = View.VISIBLE
                binding.personalBtn.visibility = View.VISIBLE
                binding.personalBtn.setOnClickListener {
                    Analytics.logEvent("Login_Dlg_Personal_Click", hashMapOf("portal" to portal))
                    listener?.onCount(3)
                    logEntry("Personal")
                    dismissAllowingStateLoss()
                }
                binding.nameBtn.visibility = if (ServiceLocator.getService(AppConfig::class.java).isTesterLogin()) View.VISIBLE else View.GONE
                binding.nameBtn2.visibility = View.GONE
            }
            // Like mode 1, plus an anonymous button when the remote compliance flag is on; it
            // marks the upload as anonymous, reports 2 and closes. Tester access moves to
            // nameBtn2.
            2 -> {
                binding.viewPager.visibility = View.GONE
                binding.dotContainer.visibility = View.GONE
                binding.optionContainer.visibility = View.VISIBLE
                binding.personalBtn.visibility = View.VISIBLE

                if (RemoteConfigHelper.isAnonymousComplianceEnabled) {
                    binding.anonymousBtn.visibility = View.VISIBLE
                }
                binding.personalBtn.setOnClickListener {
                    Analytics.logEvent("Login_Dlg_Personal_Click", hashMapOf("portal" to portal))
                    listener?.onCount(3)
                    logEntry("Personal")
                    dismissAllowingStateLoss()
                }
                binding.anonymousBtn.setOnClickListener {
                    Analytics.logEvent("Login_Dlg_Anonymous_Click", hashMapOf("portal" to portal))
                    UserCenter.getInstance().markAnonymousUpload()
                    listener?.onCount(2)
                    logEntry("Anonymous")
                    dismissAllowingStateLoss()
                }
                binding.nameBtn.visibility = View.GONE
                binding.nameBtn2.visibility = if (ServiceLocator.getService(AppConfig::class.java).isTesterLogin()) View.VISIBLE else View.GONE
            }
            // Same as mode 2 but with the personal button hidden, so only the anonymous choice,
            // when enabled, remains.
            3 -> {
                binding.viewPager.visibility = View.GONE
                binding.dotContainer.visibility = View.GONE
                binding.optionContainer.visibility = View.VISIBLE
                binding.personalBtn.visibility = View.GONE

                if (RemoteConfigHelper.isAnonymousComplianceEnabled) {
                    binding.anonymousBtn.visibility = View.VISIBLE
                }

                binding.personalBtn.setOnClickListener {
                    Analytics.logEvent("Login_Dlg_Personal_Click", hashMapOf("portal" to portal))
                    listener?.onCount(3)
                    logEntry("Personal")
                    dismissAllowingStateLoss()
                }
                binding.anonymousBtn.setOnClickListener {
                    Analytics.logEvent("Login_Dlg_Anonymous_Click", hashMapOf("portal" to portal))
                    UserCenter.getInstance().markAnonymousUpload()
                    listener?.onCount(2)
                    logEntry("Anonymous")
                    dismissAllowingStateLoss()
                }
                binding.nameBtn.visibility = View.GONE
                binding.nameBtn2.visibility = if (ServiceLocator.getService(AppConfig::class.java).isTesterLogin()) View.VISIBLE else View.GONE
            }
            else -> {
                // Auto-play pager setup
                val items = listOf(
                    PageData(R.drawable.c, getString(R.string.n)),
                    PageData(R.drawable.d, getString(R.string.o)),
                    PageData(R.drawable.e, getString(R.string.p)),
                )
                binding.viewPager.adapter = IconAdapter(items)
                binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)
                        // Pause when user is dragging/settling
                        paused.set(state == ViewPager2.SCROLL_STATE_DRAGGING || state == ViewPager2.SCROLL_STATE_SETTLING)
                    }

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Dots are updated from the same callback, so manual and automatic page
                        // changes both move the indicator.
                        updateDots(position)
                        current = position
                    }
                })

                binding.nameBtn.visibility = if (ServiceLocator.getService(AppConfig::class.java).isTesterLogin()) View.VISIBLE else View.GONE
                binding.nameBtn2.visibility = View.GONE
            }
        }

        // The agreement check is a selected-state toggle that starts selected, so terms count as
        // accepted until the user unticks it.
        binding.agreementCheck.setOnClickListener { toggleAgreement(binding) }
        // The agreement string is HTML, and LinkMovementMethod makes its links tappable.
        binding.agreementText.text = Html.fromHtml(getString(R.string.q))
        binding.agreementText.movementMethod = LinkMovementMethod.getInstance()
        binding.agreementCheck.isSelected = true

        binding.googleBtn.setOnClickListener { startGoogleSignIn() }

        // Name-password flow
        binding.nameSignInBtn.setOnClickListener {
            if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
                Analytics.logEventOnly("Login_Name_SignIn_Click")
            }
            signInWithName()
        }

        // In the three flavors this acts like the anonymous option and reports 2; otherwise it
        // runs signFinish("none"), which records any non-anonymous Firebase user already signed
        // in.
        binding.anonymousNameBtn.setOnClickListener {
            if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
                Analytics.logEvent("Login_Name_Anonymous_Click", hashMapOf("portal" to portal))
                UserCenter.getInstance().markAnonymousUpload()
                listener?.onCount(2)
                dismissAllowingStateLoss()
            } else {
                signFinish("none")
            }
        }

        // Both tester buttons swap the login container for the tester form, but only once the
        // terms are accepted.
        binding.nameBtn.setOnClickListener {
            if (!ensureTermsAccepted()) return@setOnClickListener
            binding.loginContainer.visibility = View.GONE
            binding.testerContainer.visibility = View.VISIBLE
            logEntry("Name")
        }

        binding.nameBtn2.setOnClickListener {
            if (!ensureTermsAccepted()) return@setOnClickListener
            binding.loginContainer.visibility = View.GONE
            binding.testerContainer.visibility = View.VISIBLE
            logEntry("Name")
        }

        // Hides the keyboard in the three flavors before the terms check, so it closes even when
        // the swap back is refused.
        binding.backBtn.setOnClickListener {
            if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
                KeyboardUtils.hideKeyboardForViews(requireContext(), listOf(binding.userNameInput))
            }
            if (!ensureTermsAccepted()) return@setOnClickListener
            binding.loginContainer.visibility = View.VISIBLE
            binding.testerContainer.visibility = View.GONE
        }

        // The isAdded and view checks keep the focus styling from touching views once the fragment
        // is detached.
        binding.userNameInput.setOnFocusChangeListener { _, hasFocus ->
            if (view != null && isAdded) {
                binding.userNameBg.setBackgroundResource(if (hasFocus) R.drawable.b else R.drawable.a)
            }
        }

        binding.passwordInput.setOnFocusChangeListener { _, hasFocus ->
            if (view != null && isAdded) {
                binding.passwordBg.setBackgroundResource(if (hasFocus) R.drawable.b else R.drawable.a)
            }
        }

        // Assigned last, after all listeners are in place.
        auth = FirebaseAuth.getInstance()
    }

    // ========= Helpers =========
    private fun ensureTermsAccepted(): Boolean {
        return try {
            val container = b.agreementCheck
            if (!container.isSelected) {
                ToastUtils.showLongToast(AppContext.getContext(), getString(R.string.r))
                ValueAnimator.ofFloat(1f, 1.8f, 1f).apply {
                    duration = 250
                    repeatCount = 5
                    addUpdateListener { va ->
                        val sc = va.animatedValue as Float
                        container.scaleX = sc
                        container.scaleY = sc
                        container.alpha = sc
                    }
                    start()
                }
            }
            container.isSelected
        } catch (_: Exception) {
            true
        }
    }

    private fun startGoogleSignIn() {
        // Terms are checked before the signing flag is taken, so a refused tap leaves the flag
        // free; a second tap while a sign-in runs returns at compareAndSet.
        if (!ensureTermsAccepted()) return
        if (!signing.compareAndSet(false, true)) return

        Analytics.logEvent("Login_Start", hashMapOf("portal" to "google"))
        listener?.onCount(1)

        // Records the Google choice under the same mode-click event setupViews uses.
        val logEntry = { mode: String ->
            Analytics.logEventParams("Login_Dlg_Mode_Click", AnalyticsParams.fromPortal(mode))
        }
        logEntry("GG")

        try {
            signStartTime = System.currentTimeMillis()

            val loadingTip = getString(R.string.k)
            showLoading(loadingTip)

            // Requests an ID token for the client id in the string resources, plus email and
            // profile; authWithGoogle needs the token to build the Firebase credential.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.f))
                .requestEmail()
                .requestProfile()
                .build()

            val client = GoogleSignIn.getClient(requireActivity(), gso)
            val intent = client.signInIntent

            signInLauncher.launch(intent)
        } catch (t: Throwable) {
            Analytics.logEvent("Login_Fail", hashMapOf("portal" to portal))
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.l)
            hideLoadingOverlay()
            signing.set(false)
            CrashReporter.recordException(t)
        }
    }

    /**
     * Tester credentials match only when both fields equal the stored values; with no stored name
     * or password, TextUtils.equals against null never matches.
     */
    private fun signInWithName() {
        if (!ensureTermsAccepted()) return

        // In the three flavors a non-tester entry is accepted as an anonymous login. Example: name
        // "a" with an empty password gives Pair(false, true), shows the password toast and
        // returns; both blank returns silently.
        if (FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isFacetoon()) {
            val userName = b.userNameInput.text.toString()
            val password = b.passwordInput.text.toString()
            if (TextUtils.equals(userName, PreferenceStore.getInstance().getString("tester_name")) && TextUtils.equals(password, PreferenceStore.getInstance().getString("tester_password"))) {
                Analytics.logEventOnly("Login_Name_Succ")
                UserCenter.getInstance().setUser(true, UserCenter.getInstance().createUser(UserCenter.getInstance().userId, "Tester", "Test", null))
                ToastUtils.showShortToastById(AppContext.getContext(), R.string.m)
                finishSignIn(true)
                dismissAllowingStateLoss()
                return
            }

            if (userName.isBlank() || password.isBlank()) {
                when (Pair(userName.isBlank(), password.isBlank())) {
                    Pair(true, false) -> ToastUtils.showShortToastById(AppContext.getContext(), R.string.u)
                    Pair(false, true) -> ToastUtils.showShortToastById(AppContext.getContext(), R.string.v)
                    Pair(true, true) -> Unit
                }
                return
            }

            UserCenter.getInstance().markAnonymousUpload()
            Analytics.logEventOnly("Login_Name_Succ")
            listener?.onCount(2)
            dismissAllowingStateLoss()
            return
        }

        // Other flavors accept only the tester pair and show the failure toast for anything else.
        val userName = b.userNameInput.text.toString()
        val password = b.passwordInput.text.toString()

        if (TextUtils.equals(userName, PreferenceStore.getInstance().getString("tester_name")) && TextUtils.equals(password, PreferenceStore.getInstance().getString("tester_password"))) {
            UserCenter.getInstance().setUser(true, UserCenter.getInstance().createUser(UserCenter.getInstance().userId, "Tester", "Test", null))
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.m)
            finishSignIn(true)
            dismissAllowingStateLoss()
            return
        }

        ToastUtils.showShortToastById(AppContext.getContext(), R.string.j)
    }

    private fun toggleAgreement(binding: LoginDialogBinding) {
        binding.agreementCheck.isSelected = !binding.agreementCheck.isSelected
    }

    /**
     * getResult throws ApiException when the Google flow was cancelled or failed, which routes to
     * signFailed; a missing account passes a null token on.
     */
    private fun authWithGoogle(data: Intent?) {
        try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            val account = task.getResult(ApiException::class.java)
            val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
            signInWithCredential(auth!!.currentUser, credential, "google")
        } catch (e: Exception) {
            Logger2.error(TAG, "authWithGoogle: ", e)
            signFailed(e)
        }
    }

    /**
     * With a current Firebase user the credential is linked to it; otherwise it signs in directly.
     */
    private fun signInWithCredential(
        currUser: FirebaseUser?, credential: AuthCredential?, loginType: String
    ) {
        Logger2.debug(TAG, "signInWithCredential: $loginType")
        if (credential == null) {
            signFailed(Exception("no credential"))
            return
        }

        val authTask = currUser?.linkWithCredential(credential) ?: auth!!.signInWithCredential(credential)

        authTask.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Logger2.warn(TAG, "signInWithCredential:failure", task.exception)
                // The retry passes null, so a failed link gets one plain sign-in and a second
                // failure goes to signFailed rather than looping.
                if (currUser != null) {
                    // Linking failed; retry with a plain sign-in
                    signInWithCredential(null, credential, loginType)
                } else {
                    signFailed(task.exception)
                }
                return@addOnCompleteListener
            }

            Logger2.debug(TAG, "signInWithCredential:success ")
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.m)

            val user: FirebaseUser? = task.result?.user
            val profile = user?.displayName

            // A blank display name is filled from provider entries whose id contains the login
            // type, such as "google" in "google.com". The update is not awaited, so signFinish
            // repeats the same fallback.
            if (profile.isNullOrBlank()) {
                for (item in user?.providerData?: emptyList()) {
                    if (item.providerId.contains(loginType)) {
                        if (!item.displayName.isNullOrBlank()) {
                            user?.updateProfile(
                                UserProfileChangeRequest.Builder()
                                    .setDisplayName(item.displayName)
                                    .setPhotoUri(item.photoUrl).build()
                            )?.addOnCompleteListener { _ ->
                                Logger2.debug(TAG, "onComplete: ")
                            }
                        }
                    }
                }
            }

            signFinish(loginType)
        }
    }

    /**
     * The block below runs through ThreadUtils.runInBackground; a missing or anonymous Firebase
     * user counts as failure.
     */
    private fun signFinish(loginType: String) {
        Logger2.debug(TAG, "signFinish: ")
        ThreadUtils.runInBackground {
            val user = FirebaseAuth.getInstance().currentUser
            if (user == null || user.isAnonymous) {
                Analytics.logEvent("Login_Fail", hashMapOf("portal" to portal))
                finishSignIn(false)
            } else {
                var display: String? = user.displayName
                var avatar: String? = user.photoUrl?.toString()

                // Uses the first matching provider entry with a name, taking its photo as well.
                if (display.isNullOrBlank()) {
                    for (item in user.providerData) {
                        if (item.providerId.contains(loginType) && !TextUtils.isEmpty(item.displayName)) {
                            display = item.displayName
                            avatar = item.photoUrl?.toString()
                            break
                        }
                    }
                }

                PreferenceStore.getInstance().put("join_group", false)

                // Builds and stores the app user from the Firebase uid, then clears authorization,
                // resets auth time and passes the uid to the multi-app tracker.
                val u = UserCenter.getInstance().createUser(user.uid, display, loginType, avatar)
                UserCenter.getInstance().setUser(true, u)
                UserCenter.getInstance().clearAuthorization()
                UserCenter.getInstance().resetAuthTime()
                MultiAppTracker.setUid(user.uid)

                // Each tag the sync reports is forwarded to the listener's onPortal.
                UserCenter.getInstance().syncUserInfoWithListener(true, object : ResultListener {
                    override fun onResult(resultTag: String) {
                        listener?.onPortal(resultTag)
                    }
                })

                // Success is logged for real sign-ins only, not for "none".
                if (loginType != "none") {
                    Analytics.logEvent("Login_Succ", hashMapOf("portal" to portal))
                }

                finishSignIn(true)
                AppCleaner.clean()
                this@LoginDialog.loginType = loginType
            }

            // Both outcomes hide the overlay and dismiss; the dismissal runs on Main through the
            // view lifecycle.
            hideLoadingOverlay()

            launchInViewLifecycle(Dispatchers.Main) {
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Serves one page per PageData in list order; the item count follows the list size.
     */
    class IconAdapter(private val iconTitleMap: List<PageData>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = iconTitleMap.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return IconViewHolder(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // onCreateViewHolder only creates IconViewHolder, so this check always passes here.
            if (holder !is IconViewHolder) return
            with(holder.binding) {
                val data = iconTitleMap[position]
                iconView.setImageResource(data.icon)
                titleView.text = data.title
            }
        }
    }

    /**
     * Drawable resource id and title text for one pager page.
     */
    data class PageData(val icon: Int, val title: String)

    /**
     * Inflates the page layout and binds it once per holder, so onBindViewHolder only sets data.
     */
    class IconViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.h, parent, false)
    ) {
        val binding: LoginPageItemBinding = LoginPageItemBinding.bind(itemView)
    }

    // ========= Dots & Loading =========
    private fun updateDots(currentPosition: Int) {
        // Marks the dot at the page index selected and clears the rest; with no binding it does
        // nothing.
        val dots = _b?.dotContainer ?: return
        dots.children.forEachIndexed { index, view ->
            view.isSelected = currentPosition == index
        }
    }

    /**
     * Makes the dialog non-cancelable while the overlay shows, so back or outside taps cannot
     * dismiss mid sign-in.
     */
    private fun showLoading(tip: String) {
        launchInViewLifecycle(Dispatchers.Main) {
            isCancelable = false
            _b?.loadingView?.visibility = View.VISIBLE
        }
    }

    /**
     * Restores cancelability along with hiding the overlay.
     */
    private fun hideLoadingOverlay() {
        launchInViewLifecycle(Dispatchers.Main) {
            isCancelable = true
            _b?.loadingView?.visibility = View.GONE
        }
    }

    /**
     * Runs on Main, releases signing so Google sign-in can start again, and reports the error only
     * when one was given.
     */
    private fun signFailed(e: Exception?) {
        launchInViewLifecycle(Dispatchers.Main) {
            Logger2.debug(TAG, "signFailed: ")
            hideLoadingOverlay()
            Analytics.logEvent("Login_Fail", hashMapOf("portal" to portal))
            ToastUtils.showShortToastById(AppContext.getContext(), R.string.j)
            signing.set(false)
            if (e != null) {
                CrashReporter.recordException(e)
            }
        }
    }

    /**
     * Tells the sticker pack loader first, then the listener; only success also sends
     * "UPDATE_USER_INFO".
     */
    private fun finishSignIn(success: Boolean) {
        // Notify sticker pack loader
        StickerPackLoader.onLoginResult(success)
        listener?.onToggle(success)

        if (success) {
            listener?.onPortal("UPDATE_USER_INFO")
        }
    }
}
