/*
 * Runs a settings screen that shows either the signed-in user's name and avatar or a guest
 * placeholder, depending on the login flag in each state emitted by MineViewModel. onCreate
 * inflates the binding, sets up views and click handlers, starts collecting user state and then
 * asks the view model to fetch. Each emitted state updates loggedIn and redraws the header. All
 * taps go through one listener that picks an action by view id, choosing between editing the
 * profile and opening the login dialog based on loggedIn. Sign-out and account deletion reset
 * local data and fetch again, so the next emitted state redraws the screen.
 */
package com.bratelio.sticker.moudle.main.mine.acticity

import com.facebook.drawee.generic.GenericDraweeHierarchy
import app.listener.ResultListener
import tenor.UserApi
import app.sticker2.WhatsAppHelper
import ads.reward.CmpHelper
import app.analytics2.Analytics
import app.avatar.ProfileEditFragment
import app.base.BaseActivity
import app.base.OpenCallback
import app.binding.MineFragmentBinding2
import app.config2.RemoteConfigLoader
import app.dialog2.LoadingDialog
import app.dialogs.RateDialogFragment
import app.extensions.logPageOpen
import app.ad.viewmodel.StartupViewModel
import app.mine.MineViewModel
import app.mine.loader.LocalPackRepository
import app.mine.loader.MineListLoader
import app.profile.upload.ProfileUploader
import app.push2.UserMessageHelper
import app.storage.PreferenceStore
import app.user.delete.DeleteUserDialog
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.firebase.auth.FirebaseAuth
import com.calrolin.common.utils.DisplayUtils
import com.calrolin.uc.UserCenter
import com.bratelio.avatar.ui.editor.AvatarEditorActivity
import com.bratelio.sticker.R
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.moudle.feedback.FeedbackEditActivity
import com.bratelio.sticker.utils.ActivityUtils
import com.bratelio.sticker.utils.DebugUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.ToastUtils
import com.bratelio.sticker.utils.UriUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2

class SettingsActivity : BaseActivity() {
    /**
     * Holds the login flag from the most recently collected user state. handleClick and the
     * deferred layout pass in showUserInfo read it. It stays false until the first state arrives,
     * so taps made before then are handled as a guest's.
     */
    private var loggedIn = false
    /**
     * Stays null until onCreate inflates it, which is why every access goes through a safe call.
     */
    private var binding: MineFragmentBinding2? = null

    private val userViewModel by viewModels<MineViewModel>()
    private val packViewModel by viewModels<StartupViewModel>()

    private val communityGuidelinesUrl: String = "https://blog.vendor.example/community-guidelines"
    private val privacyPolicyUrl: String = "https://blog.vendor.example/privacy"
    private val discordUrl: String = "https://discord.gg/example-invite"

    /**
     * Receives results from ProfileEditFragment. UPDATE_USER_INFO only reloads from the view
     * model, while LOGIN_RETURN_MINE_TAG goes through requestUserInfo, which asks the server
     * first. Any other tag is ignored.
     */
    private val editUserInfoListener = object : ResultListener {
        override fun onResult(resultTag: String) {
            when (resultTag) {
                "UPDATE_USER_INFO" -> {
                    userViewModel.fetchUserInfo()
                }
                "LOGIN_RETURN_MINE_TAG" -> {
                    requestUserInfo()
                }
            }
        }
    }

    /**
     * Callback handed to the login dialog. It uses the same tag routing as editUserInfoListener
     * and does nothing for onToggle and onCount.
     */
    private val loginResultListener = object : OpenCallback {
        override fun onToggle(open: Boolean) {}
        override fun onCount(count: Int) {}
        override fun onPortal(resultTag: String) {
            when (resultTag) {
                "UPDATE_USER_INFO" -> {
                    userViewModel.fetchUserInfo()
                }
                "LOGIN_RETURN_MINE_TAG" -> {
                    requestUserInfo()
                }
            }
        }
    }

    /**
     * Sets the image the avatar view shows while the avatar is loading or absent.
     */
    private fun setDefaultAvatar() {
        (binding?.avatarView?.simpleDraweeView?.hierarchy as GenericDraweeHierarchy?)?.setPlaceholderImage(R.drawable.ic_default_avatar)
    }

    private fun openFeedback() {
        FeedbackEditActivity.start(this)
    }

    // Pushes the logout button down so it sits at the bottom of the screen
    private fun adjustLayoutMargins() {
        // The three values below give the button's top margin. For example, a screen height of
        // 2000, a privacyItem bottom of 1400 and a title bar height of 120 give a margin of 480.
        // These measurements are only meaningful after layout, so this method is called from a
        // posted runnable.
        val screenHeight = DisplayUtils.getScreenHeight(this)
        val titleBarHeight = binding?.titleBar?.height ?: 0

        val params = binding?.logoutButton?.layoutParams
        if (params is ViewGroup.MarginLayoutParams) {
            val helpBottom = binding?.privacyItem?.bottom ?: 0
            params.topMargin = screenHeight - helpBottom - titleBarHeight

            binding?.logoutButton?.visibility = View.VISIBLE
            // The account-deletion entry (nameText) is shown only when remote config allows it,
            // and only when the button's params are MarginLayoutParams.
            if (RemoteConfigLoader.getInstance().isUserEraseEnabled) {
                binding?.nameText?.visibility = View.VISIBLE
            }
        }
    }

    private fun observeUserState() {
        // The collection is tied to lifecycleScope and keeps running until the activity is
        // destroyed, so every later fetchUserInfo redraws the header.
        lifecycleScope.launch {
            userViewModel.state.collect { user ->
                loggedIn = user.login
                if (user.login) {
                    showUserInfo(user.user.name, user.user.photoUrl)
                } else {
                    showLoggedOut()
                }
            }
        }
    }

    private fun setupViews() {
        binding?.titleBar?.setTitleText(getString(R.string.setting))
        binding?.helpItem?.setRightText(DisplayUtils.getVersionName(this))
        DebugUtils.setupDebugTap(this, binding?.helpItem)
        setDefaultAvatar()

        // The switch and badge start from the stored push setting. The change listener is attached
        // afterwards, so setting isChecked here neither writes the setting nor logs an event.
        binding?.switchToggle?.isChecked = UserMessageHelper.isPushEnabled()

        binding?.badgeIcon?.isEnabled = UserMessageHelper.isPushEnabled()

        binding?.switchToggle?.setOnCheckedChangeListener { _, enabled ->
            binding?.badgeIcon?.isEnabled = enabled
            UserMessageHelper.setPushEnabled(enabled)

            val adLogParams = hashMapOf<String, String>()
            adLogParams["action"] = "Noti"
            adLogParams["state"] = if (enabled) "1" else "0"
            Analytics.logEventWithParams("Settings_Item_Click", adLogParams)

            Logger2.i("notification switch", enabled.toString())
        }

        binding?.logoutButton?.setOnClickListener { view ->
            signOut()

            val adLogParams = hashMapOf<String, String>()
            adLogParams["action"] = "SignOut"
            Analytics.logEventWithParams("Settings_Item_Click", adLogParams)
        }

        // The consent entry is shown only when CmpHelper reports it enabled; otherwise it keeps
        // its layout visibility.
        if (CmpHelper.isCmpEnabled()) {
            binding?.profileItem?.visibility = View.VISIBLE
        }

        binding?.nameText?.setOnClickListener { view ->
            if (ActivityUtils.isFastClick(view)) return@setOnClickListener
            val deleteUserDialog = DeleteUserDialog(this)
            deleteUserDialog.setOnResultListener { isDelete ->
                if (isDelete) {
                    deleteAccount()
                }
            }
            deleteUserDialog.show()

            Analytics.logEvent("Settings_DeleteUser_Click")
        }
        // Both start hidden. adjustLayoutMargins can reveal nameText later, but nothing shown here
        // makes notificationItem visible.
        binding?.nameText?.visibility = View.GONE
        binding?.notificationItem?.visibility = View.GONE
    }

    private fun requestUserInfo() {
        // Contacts the server only when the "key_user_existed" preference is true. On success the
        // result is stored through ProfileUploader and the view model refetches so the state flow
        // emits. A failure is only logged.
        val existUser = PreferenceStore.getInstance().getBoolean("key_user_existed", false)
        if (!existUser) return
        UserApi.handleUserInfoRequest(false, object : ResultCallback {
            override fun onFailure(result: Result?) {
                Logger2.d("SettingsActivity", result?.error)
            }

            override fun onSuccess(result: Result?) {
                Logger2.i("SettingsActivity", "handleUserInfoRequest onSuccess")
                ProfileUploader.updateUserFromResult(result, false)
                userViewModel.fetchUserInfo()
            }
        })
    }

    /**
     * Any exception while parsing or starting the view intent is swallowed, so the tap simply has
     * no effect.
     */
    private fun openLink(link: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, UriUtils.parseUri(link))
            startActivity(intent)
        } catch (ex: Exception) {
        }
    }

    private fun openAvatarEditor() {
        AvatarEditorActivity.startAvatarEditor(this, "Ojn8eacE", "Setting")
    }

    /**
     * Every view shares one listener. clickListener is declared later, but as a property it is
     * initialized during construction, before onCreate calls this method.
     */
    private fun bindClickListeners() {
        binding?.subtitleText?.setOnClickListener(clickListener)
        binding?.aboutItem?.setOnClickListener(clickListener)
        binding?.avatarView?.setOnClickListener(clickListener)
        binding?.labelText?.setOnClickListener(clickListener)
        binding?.valueText?.setOnClickListener(clickListener)
        binding?.infoText?.setOnClickListener(clickListener)
        binding?.themeItem?.setOnClickListener(clickListener)
        binding?.cacheItem?.setOnClickListener(clickListener)
        binding?.feedbackItem?.setOnClickListener(clickListener)
        binding?.languageItem?.setOnClickListener(clickListener)
        binding?.privacyItem?.setOnClickListener(clickListener)
        binding?.profileItem?.setOnClickListener(clickListener)
        binding?.settingsPanel?.setOnClickListener(clickListener)
        binding?.notificationItem?.setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener { view ->
        handleClick(view)
    }

    /**
     * subtitleText and infoText open the editor only when logged in. labelText and valueText open
     * login only when logged out. avatarView and settingsPanel choose between the two. Any id not
     * listed does nothing.
     */
    private fun handleClick(view: View) {
        when (view.id) {
            R.id.subtitleText, R.id.infoText -> {
                if (loggedIn) {
                    showEditUserInfoDialog()
                }
            }
            R.id.notificationItem -> {
                openAvatarEditor()
            }
            R.id.labelText, R.id.valueText -> {
                if (!loggedIn) {
                    UserCenter.showLoginDialog(supportFragmentManager, 0, "Setting", loginResultListener)
                }
            }
            R.id.avatarView, R.id.settingsPanel -> {
                if (loggedIn) {
                    showEditUserInfoDialog()
                } else {
                    UserCenter.showLoginDialog(supportFragmentManager, 0, "Setting", loginResultListener)
                }
            }
            R.id.privacyItem -> openFeedback()

            R.id.languageItem -> openLink(privacyPolicyUrl)
            R.id.profileItem -> {
                CmpHelper.startConsentFlow(this)
                Analytics.logEvent("Settings_CMP_Click")
            }
            R.id.feedbackItem -> openLink(communityGuidelinesUrl)
            R.id.cacheItem -> shareDiscordInvite()
            R.id.aboutItem -> {
                RateDialogFragment.showIfNeeded(this, true)

                val adLogParams = hashMapOf<String, String>()
                adLogParams["action"] = "Rate us"
                Analytics.logEventWithParams("Settings_Item_Click", adLogParams)
            }

            R.id.themeItem -> shareApp()
        }
    }

    private fun shareApp() {
        WhatsAppHelper.shareWhatsAppLink(this, null)
        Analytics.logEvent("Settings_Share_Click")
    }

    /**
     * Logged-in state shows guestGroup and hides memberGroup, as written.
     */
    private fun showUserInfo(name: String?, avatar: String?) {
        binding?.guestGroup?.visibility = View.VISIBLE
        binding?.memberGroup?.visibility = View.GONE

        // Deferred until after the next layout pass so that the heights and positions read by
        // adjustLayoutMargins are measured. loggedIn is checked again because a later state may
        // have arrived before the runnable runs.
        binding?.root?.post { if (loggedIn) { adjustLayoutMargins(); binding?.logoutButton?.requestLayout() } }

        binding?.infoText?.text = name ?: ""

        ImageLoadUtils.loadDraweeImageWithFallback(binding?.avatarView?.simpleDraweeView, avatar, name)
    }

    private fun showLoggedOut() {
        binding?.guestGroup?.visibility = View.GONE
        binding?.memberGroup?.visibility = View.VISIBLE
        binding?.logoutButton?.visibility = View.GONE
        binding?.nameText?.visibility = View.GONE

        // Builds an android.resource URI of the form package/type/entry for the default avatar, so
        // the guest image loads through the same image loader used for remote avatars.
        val guestUri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(resources.getResourcePackageName(R.drawable.ic_default_avatar))
            .appendPath(resources.getResourceTypeName(R.drawable.ic_default_avatar))
            .appendPath(resources.getResourceEntryName(R.drawable.ic_default_avatar))
            .build()

        binding?.avatarView?.simpleDraweeView?.let { ImageLoadUtils.loadImageFitCenter(it, guestUri.toString()) }
    }

    /**
     * Logs out locally first. prepareLaunch and fetchUserInfo then run on the IO dispatcher, so
     * the resulting logged-out state reaches showLoggedOut through the collector. The scroll reset
     * and the two CreateEvent dispatches run immediately on the caller's thread without waiting
     * for that coroutine.
     */
    private fun signOut() {
        UserCenter.getInstance().logout()
        lifecycleScope.launch(Dispatchers.IO) {
            packViewModel.prepareLaunch()
            userViewModel.fetchUserInfo()
        }
        binding?.scrollContainer?.scrollTo(0, 0)
        (MineListLoader.CreateEvent.CreatePack).dispatchToListeners()
        (MineListLoader.CreateEvent.CreateSticker).dispatchToListeners()
    }

    private fun shareDiscordInvite() {
        try {
            val uri = UriUtils.parseUri(discordUrl)
            val siteIntent = Intent(Intent.ACTION_VIEW, uri)
            // Wraps the invite link in a chooser with a title. Any failure to parse or launch is
            // swallowed.
            startActivity(Intent.createChooser(siteIntent, getResources().getString(R.string.lab_feedback_chooser_title)))
        } catch (ex: Exception) {
        }
    }

    /**
     * The dialog's results come back through editUserInfoListener, which can trigger a refetch.
     */
    private fun showEditUserInfoDialog() {
        val editUserInfoDialog = ProfileEditFragment()
        editUserInfoDialog.show(supportFragmentManager, "EditUserInfoDialogFragment")
        editUserInfoDialog.setResultListener(editUserInfoListener)

        val adLogParams = hashMapOf<String, String>()
        adLogParams["action"] = "Edit"
        Analytics.logEventWithParams("Settings_Item_Click", adLogParams)
    }

    /**
     * Shows a loading dialog and, when a current Firebase user exists, deletes it. On success,
     * splash data is reinitialized and two preference keys plus the created and downloaded packs
     * are cleared on the IO dispatcher. It then returns to the main thread to sign out, dismiss
     * the dialog and hide the delete entry. On failure it shows a retry toast and dismisses the
     * dialog.
     */
    private fun deleteAccount() {
        LoadingDialog.showLoadingDialog(this)

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            user.delete()?.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            packViewModel.initSplash()

                            PreferenceStore.getInstance().remove("CreateStickerKey")
                            PreferenceStore.getInstance().remove("OnlineStickersDownloaded")
                            LocalPackRepository.clearCreated()
                            LocalPackRepository.clearDownloaded()
                        }

                        signOut()
                        LoadingDialog.dismissCurrent()
                        binding?.nameText?.visibility = View.GONE
                    }
                } else {
                    ToastUtils.showToastWithDuration(this, getString(R.string.error_please_try_again), Toast.LENGTH_SHORT)
                    LoadingDialog.dismissCurrent()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before setupViews and bindClickListeners, since both reach views
        // only through it.
        binding = MineFragmentBinding2.inflate(layoutInflater)
        setContentView(binding!!.root)
        setupViews()
        bindClickListeners()
        // Collection is started before the fetch is requested, and the page-open event is logged
        // last.
        observeUserState()
        userViewModel.fetchUserInfo()
        logPageOpen(this, "Settings")
    }
}
