/*
 * A dialog edits the user's name, website, avatar and background image, then saves them to the
 * user record held by UserCenter. When the view is created, the clicks, fields and result listener
 * are wired, and the fragment starts collecting MineViewModel state. Each emission fills the image
 * views and fields, and the first non-empty name and website become the baseline for change
 * checks. Picked images come back from a nested AvatarWayDialogFragment through pendingCallback.
 * Saving uploads any local images first, waits for both uploads through a shared UploadInfo, then
 * writes the fields into the user and sends an update, putting the old values back if it fails.
 */
package app.avatar

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.analytics2.Analytics
import app.binding.EditorFormBinding
import app.dialog2.ProgressDialog2
import app.dialogs.BaseDialogFragment
import app.listener.ResultListener
import app.mine.MineViewModel
import app.profile.upload.ProfileUploader
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.R
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.ImageLoadUtils
import com.bratelio.sticker.utils.KeyboardUtils
import com.bratelio.sticker.utils.StringUtils
import java.io.File
import kotlinx.coroutines.launch
import log.Logger2
import tenor.UserApi

/**
 * 用户资料编辑弹窗
 */
class ProfileEditFragment : BaseDialogFragment() {
    /**
     * Set by whichever image view was tapped last, so one child result listener serves both the
     * avatar and the background; a result that arrives while this is null is ignored.
     */
    private var pendingCallback: ((url: String?, file: String?) -> Unit)? = null

    /**
     * Null until onCreateView assigns it; every use goes through safe calls, so those calls do
     * nothing while it is null.
     */
    private var binding: EditorFormBinding? = null

    // 记录本地头像背景路径
    private var avatarPath: String? = null  // Local avatar file path
    /**
     * A non-empty path marks a picked image still waiting to be uploaded, and hasChanges counts it
     * as a change; a result with a null file clears it again.
     */
    private var bgPath: String? = null      // Local background image file path

    private var resultListener: ResultListener? = null

    // 用户名
    private var nameText: String? = null
    /**
     * Baseline values from the first loaded user, compared against the fields to decide whether
     * the name or website changed.
     */
    private var websiteText: String? = null


    // 懒加载viewModel
    private val viewModel by viewModels<MineViewModel>()

    private fun bindViews() {
        binding?.titleBar?.setTitleText(resources.getString(R.string.profile_edit_title))
        binding?.titleBar?.backView?.setOnClickListener { dismiss() }
        binding?.titleBar?.rightView?.setOnClickListener {
            saveProfile()
            Analytics.event("Profile_Save_Action_Click")
        }
        binding?.titleBar?.setRightText(resources.getString(R.string.string_save))


        // 此处一定要用子 FragmentManager 的监听，用普通的就监听不到，因为是嵌套的子弹窗
        childFragmentManager.setFragmentResultListener(
            "RESULT_KEY",
            viewLifecycleOwner
        ) { _, result ->

            // 选择结果：url 与本地 file 路径
           val url = result.getString("RESULT_KEY")
            val file = result.getString("RESULT_FILE_KEY")
           pendingCallback?.invoke(url,file)
        }

        binding?.imageView?.setOnClickListener {
            // Routes the next picker result to the avatar. The tag is left at the server URL, so a
            // later state emission with that same URL does not reload over this preview.
            pendingCallback =  { url, file ->
                avatarPath = file
                if (!StringUtils.isEmpty(url)) {
                    ImageLoadUtils.loadImageFitCenter(binding?.imageView, url)
                }
            }
            val avatarWayFragment = AvatarWayDialogFragment()
            avatarWayFragment.show(
                childFragmentManager,
                "MineAvatarWayDialogFragment"
            )
            Analytics.event("Profile_Avatar_Action_Click")
        }
        // bg image
        binding?.avatarView?.setOnClickListener {
            pendingCallback =  { url, file ->
                bgPath = file
                if (!StringUtils.isEmpty(url)) {
                    Uri.parse(url)
                    ImageLoadUtils.loadDraweeUrl(binding?.avatarView, url)
                }
            }

            val avatarWayFragment = AvatarWayDialogFragment()
            // The background picker asks for a 512 by 170 crop, while the avatar picker leaves the
            // crop size unset.
            avatarWayFragment.setCropSize(512, 170)
            avatarWayFragment.show(
                childFragmentManager,
                "MineAvatarWayDialogFragment"
            )
            Analytics.event("Profile_Bg_Action_Click")
        }

        // The length filter stops input at 20 characters, so the counter runs from 0/20 to 20/20;
        // typing "abc" shows 3/20.
        binding?.inputFirst?.filters = arrayOf(InputFilter.LengthFilter(20))
        binding?.inputFirst?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) <= 20) {
                    val label = "${s?.length}/20"
                    binding?.labelFirst?.text = label
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        // Same counter scheme as the name field, capped at 100 characters.
        binding?.inputSecond?.filters = arrayOf(InputFilter.LengthFilter(100))
        binding?.inputSecond?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if ((s?.length ?: 0) <= 100) {
                    val label = "${s?.length}/100"
                    binding?.labelSecond?.text = label
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }


    /**
     * 是否有本地头像背景
     */
    private fun hasLocalAvatar(): Boolean {
        return !avatarPath.isNullOrEmpty()
    }
    private fun hasLocalBg(): Boolean {
        return !bgPath.isNullOrEmpty()
    }

    /**
     * 是否有任何更改
     */
    private fun hasChanges() = isNameChanged() || hasLocalAvatar() || isWebsiteChanged() || hasLocalBg()


    /**
     * 监测name是否有变化
     */
    private fun isNameChanged(): Boolean {
        // An empty field never counts as a change, so the name cannot be cleared. With a baseline
        // of "Ann", the field "Ann" gives false, "" gives false and "Bob" gives true.
        val n = binding?.inputFirst?.text?.toString()

        return  n != null && n.isNotEmpty() && n != nameText
    }

    /**
     *  检测website是否有变化
     */
    private fun isWebsiteChanged() : Boolean {
        // A null field is read as "". If both the field and the baseline are empty, nothing
        // changed. Otherwise any difference counts, so clearing "a.com" to "" is a change.
        val u = binding?.inputSecond?.text?.toString() ?: ""

        if (TextUtils.isEmpty(u) && TextUtils.isEmpty(websiteText)) {
            return false
        }

        return !TextUtils.equals(u, websiteText)
    }



    /**
     * Only the first non-empty value is kept, so later emissions do not move the baseline after
     * the user starts editing.
     */
    private fun initName(n: String?) {
        if (nameText.isNullOrEmpty()) {
            nameText = n
        }
    }

    private fun initWebsite(w: String?) {
        if (websiteText.isNullOrEmpty()) {
            websiteText = w
        }
    }

    /**
     * Each emission with a non-null name or website calls setText, which replaces whatever is
     * typed in that field at the time.
     */
    private fun observeUserInfo() {
        lifecycleScope.launch {
            viewModel.state.collect {
                changeAvatarUrl(it.user.photoUrl)
                changeBgUrl(it.user.pgcBackground)
                applyUserName(it.user.name)
                applyWebsite(it.user.website)
            }
        }
    }

    /**
     * 变化的头像地址
     */
    private fun changeAvatarUrl(photoUrl: String?) {
        photoUrl?.let { url ->
            Logger2.debug("EditUserInfo", "is user login $url")
            // Elvis binds tighter than !=, so this compares the last loaded URL, kept in the tag,
            // with the new one and reloads only when they differ.
            if (binding?.imageView?.tag ?: "" != url) {
                binding?.imageView?.tag = url
                ImageLoadUtils.loadImageFitCenter(binding?.imageView, url)
            }
        }
    }

    private fun changeBgUrl(url: String?) {
        url?.let {
            Logger2.debug("EditUserInfo", "is user login $url")
            if (binding?.avatarView?.tag ?: "" != url) {
                binding?.avatarView?.tag = url
                ImageLoadUtils.loadDraweeUrl(binding?.avatarView, url)
            }
        }
    }
    /**
     * 应用用户名
     */
    private fun applyUserName(nickname: String?) {
        nickname?.let {
            initName(nickname)
            // setText fires the TextWatcher, so the counter label also reflects the loaded name.
            binding?.inputFirst?.setText(it, TextView.BufferType.EDITABLE)
        }
    }

    /**
     * 应用输入的网站
     */
    private fun applyWebsite(web: String?) {
        web?.let {
            initWebsite(it)
            binding?.inputSecond?.setText(it, TextView.BufferType.EDITABLE)
        }
    }


    /**
     * Nothing changed means a plain dismiss with no progress dialog and no network call.
     */
    private fun saveProfile() {
        if (!hasChanges()) {
            dismiss()
            return
        }

        ProgressDialog2.showWithMessage(
            context,
            resources.getString(R.string.loading_default), false
        )

        // If a picked file no longer exists, its upload is skipped and treated as done with no new
        // URL.
        var needUploadAvatar = hasLocalAvatar() && !avatarPath.isNullOrEmpty() && File(avatarPath!!).exists()
        var needUploadBg = hasLocalBg() && !bgPath.isNullOrEmpty() && File(
            bgPath!!
        ).exists()

        // Both done-flags start false and both URLs start empty; the upload callbacks fill them
        // in.
        val uploadInfo = UploadInfo(needUploadAvatar, false, "" , needUploadBg, false, "")

        if (uploadInfo.needUploadAvatar) {
            ProfileUploader.uploadAvatar(File(avatarPath!!), object : ResultCallback {
                override fun onFailure(result: Result?) {
                    uploadInfo.isUploadedAvatar = true
                    handleUploadResult(uploadInfo)
                }

                override fun onSuccess(result: Result?) {
                    uploadInfo.isUploadedAvatar = true
                    uploadInfo.avatar = if (result?.isSuccess == true) (result.content ?: "") else ""
                    handleUploadResult(uploadInfo)
                }
            })
        } else {
            // No avatar upload is needed, so it is marked done at once and the join in
            // handleUploadResult does not wait for it.
            uploadInfo.isUploadedAvatar = true
        }

        if (uploadInfo.needUploadBg) {
            ProfileUploader.uploadBackground(File(bgPath!!), object : ResultCallback {
                override fun onFailure(result: Result?) {
                    uploadInfo.isUploadedBg = true
                    handleUploadResult(uploadInfo)
                }

                override fun onSuccess(result: Result?) {
                    uploadInfo.isUploadedBg = true
                    uploadInfo.bg = if (result?.isSuccess == true) (result.content ?: "") else ""
                    handleUploadResult(uploadInfo)
                }
            })
        } else {
            uploadInfo.isUploadedBg = true
        }

        // When neither upload is needed, both flags are already true here and this call goes
        // straight on to uploadProfile. While an upload is pending, its flag is false and this
        // call does nothing.
        handleUploadResult(uploadInfo)
    }

    /**
     * State shared between the two upload callbacks. A failed or unsuccessful upload still sets
     * its done-flag but leaves its URL empty, which uploadProfile reads as "no new image".
     */
    data class UploadInfo(
        val needUploadAvatar: Boolean,
        var isUploadedAvatar: Boolean,
        var avatar: String?,

        val needUploadBg: Boolean,
        var isUploadedBg: Boolean,
        var bg: String?
    )


    // 添加同步标志
    @Synchronized
    private fun handleUploadResult(uploadInfo: UploadInfo) {
        /**
         * Proceeds only once both uploads have reported. The method is synchronized on the
         * fragment because the two callbacks may arrive separately.
         */
        if (uploadInfo.isUploadedBg && uploadInfo.isUploadedAvatar) {
            uploadProfile(uploadInfo.avatar, uploadInfo.bg)
        }
    }

    /**
     *   更新用户资料，参数为上传后的头像和背景地址
     */
    private fun uploadProfile(photoUrl: String?, pgcBackgroundUrl: String?) {
        // Goes true for any field that really changed. It decides whether a network update is sent
        // at all.
        var isDirty = false
        // Values before this edit, put back if the update request fails.
        val oldName = UserCenter.getInstance().userOrFake.name
        val oldWebsite = UserCenter.getInstance().userOrFake.website
        val oldPhotoUrl = UserCenter.getInstance().userOrFake.photoUrl
        val oldPgcBackground = UserCenter.getInstance().userOrFake.pgcBackground

        if (isNameChanged()) {
            UserCenter.getInstance().userOrFake.name = binding?.inputFirst?.text?.toString()
            isDirty = true
        }

        if (isWebsiteChanged()) {
            isDirty = true
        }

        // The website is always written into the user, even when unchanged, but only a real change
        // sets isDirty.
        UserCenter.getInstance().userOrFake.website = binding?.inputSecond?.text?.toString()

        // An empty URL, from a skipped or failed upload, leaves the stored photo untouched.
        if (!photoUrl.isNullOrEmpty()) {
            UserCenter.getInstance().userOrFake.photoUrl = photoUrl
            isDirty = true
        }

        if(!pgcBackgroundUrl.isNullOrEmpty()){
            UserCenter.getInstance().userOrFake.pgcBackground = pgcBackgroundUrl
            isDirty = true
        }
        // For example, if only an avatar was picked and its upload failed, photoUrl is "" and the
        // name and website are unchanged, so the dialog closes without a request.
        if (!isDirty) {
            hideLoadingAndDismiss()
            return
        }

        Logger2.debug("Info", "Info:${UserCenter.getInstance().userOrFake}:${binding?.inputSecond?.text}")
        UserCenter.getInstance().refreshLocalInfoFlag()
        UserApi.handleUserInfoRequest(true, object : ResultCallback {
            override fun onFailure(result: Result?) {
                Logger2.error("EditUserInfo", result?.error)
                // Puts back the values captured before this method changed the user, so the local
                // record matches the server again.
                UserCenter.getInstance().userOrFake.name = oldName
                UserCenter.getInstance().userOrFake.website = oldWebsite
                UserCenter.getInstance().userOrFake.photoUrl = oldPhotoUrl
                UserCenter.getInstance().userOrFake.pgcBackground = oldPgcBackground
                // The dialog stays open so the edits can be saved again.
                ProgressDialog2.dismissCurrent(context)
            }

            override fun onSuccess(result: Result?) {
                Logger2.debug("EditUserInfo", "updateUserInfo =  ${result?.content}")
                // The server's response is applied to the user before the dialog closes.
                ProfileUploader.updateUserFromResult(result, true)
                Analytics.event("Settings_UserInfo_Changed")
                ProgressDialog2.dismissCurrent(context)
                hideLoadingAndDismiss()
            }
        })
    }

    private fun hideLoadingAndDismiss() {
        ProgressDialog2.dismissCurrent(context)
        dismiss()
    }

    /**
     * The listener receives "UPDATE_USER_INFO" on every dismiss, whether or not anything was
     * saved.
     */
    fun setResultListener(listener: ResultListener?) {
        resultListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates with the fragment's own layoutInflater instead of the passed inflater and
        // container.
        binding = EditorFormBinding.inflate(layoutInflater)
        return binding?.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Hides the keyboard for both inputs before the listener is notified.
        super.onDismiss(dialog)
        // 关闭键盘
        KeyboardUtils.hideKeyboardForViews(
            context, listOf(binding?.inputFirst,
            binding?.inputSecond)
        )
        resultListener?.onResult("UPDATE_USER_INFO")
    }

    override fun onResume() {
        super.onResume()
        // Asks for fresh user info on every resume; the result reaches the views through
        // observeUserInfo.
        viewModel.fetchUserInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.event("Profile_Edit_Show")
        // Views are bound before collection starts, so the watchers update the counters for the
        // first loaded values, and the child result listener can use viewLifecycleOwner now that
        // the view exists.
        bindViews()
        observeUserInfo()
    }
}
