/*
 * Bottom sheet that shows a sticker pack's name, publisher, tray image and sticker count together
 * with a private share link, and sends that link to social apps or the clipboard. The link result
 * arrives through fragment arguments, while the pack data is set through setters before the view
 * is created. onViewCreated calls populateViews, which prefers the local pack over ralmeLor field
 * by field and passes the chosen values to setupContent, which fills the binding and wires the
 * click listeners.
 */
package app.pack.share

import app.R
import app.analytics2.Analytics
import app.extensions.isDisplayed
import app.sticker2.ShareHelper2
import app.sticker2.SocialApp
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.binding.ProfileBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bratelio.sticker.data.api.http.PrivateShareGenerateResult
import com.bratelio.sticker.pack.StickerPackLoader
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.utils.DebugToast
import com.bratelio.sticker.utils.ImageLoadUtils
import core.AppContext
import sharetarget.InstagramShareTarget
import app.share2.WhatsAppShareTarget

/**
 * 分享私有分组弹窗
 */
class PrivateShareDialog : BottomSheetDialogFragment() {

    /**
     * Holds the views between onCreateView and onDestroyView.
     */
    private var _binding: ProfileBinding? = null
    /**
     * stickerPack and ralmeLor are not put in arguments, so only this instance holds them. If
     * both are null, the dialog shows an empty name and publisher and "0 stickers".
     */
    private var stickerPack: StickerPack? = null
    private var ralmeLor: OnlineStickerPack? = null
    /**
     * Set in onCreate from the "link" argument, so it is read only after that point.
     */
    private lateinit var link: PrivateShareGenerateResult

    override fun getTheme(): Int = R.style.DialogTheme

    companion object {
        /**
         * Stores the result as a parcelable under "link", the key that onCreate reads back.
         */
        fun newInstance(link: PrivateShareGenerateResult): PrivateShareDialog {
            val args = Bundle().apply {
                putParcelable("link", link)
            }
            return PrivateShareDialog().apply {
                arguments = args
            }
        }
    }

    /**
     * Takes effect only if called before onViewCreated, since the views are filled once and are
     * not refreshed afterwards.
     */
    fun setRalmeLor(data: OnlineStickerPack?) {
        ralmeLor = data
    }

    fun setStickerPack(stickerPack: StickerPack?) {
        this.stickerPack = stickerPack
    }

    private fun populateViews() {
        _binding ?: return
        val stickerPack = stickerPack

        val isLocal = stickerPack != null

        // Each field falls back from the local pack to ralmeLor and then to empty: with only
        // ralmeLor named "Cats" the caption shows "Cats", and with neither pack set it is blank.
        val name = stickerPack?.name ?: ralmeLor?.name ?: ""
        val publisher = stickerPack?.publisher ?: ralmeLor?.authorInfo?.name ?: ""

        // The local pack's tray image is resolved to an asset URI from its identifier and tray
        // file, while an online pack's trayImageFile string is passed as is.
        val avatar: String? = if (isLocal) {
            stickerPack!!.let {
                StickerPackLoader.stickerAssetUri(it.identifier, it.trayImageFile)?.toString()
            }
        } else {
            ralmeLor?.trayImageFile
        }

        val showStickers = stickerPack?.stickers ?: ralmeLor?.stickers ?: emptyList()

        setupContent(
            name, publisher, avatar,
            showStickers
        )
    }

    private fun setupContent(
        name: String,
        publisher: String,
        avatar: String?,
        showStickers: List<*>
    ) {
        val binding = _binding ?: return

        binding.caption.setText(name)
        binding.title.setText(publisher)

        // Built once per view and captured by every click listener below, so all targets receive
        // the same text made from the link's url and password.
        val shareLinkText = ShareHelper2.buildPrivateLinkText(link.url, link.password)
        // Only the list size is shown; for example, 12 stickers gives "12 stickers".
        binding.subtitle.setText("${showStickers.size} stickers")

        ImageLoadUtils.loadDraweeUrl(binding.avatar, avatar)

        binding.image1.setOnClickListener { onFacebookClick(shareLinkText, it) }
        binding.image2.setOnClickListener { onInstagramClick(shareLinkText, it) }
        binding.image3.setOnClickListener { onInstagramStoryClick(shareLinkText, it) }
        binding.action.setOnClickListener { onWhatsAppClick(shareLinkText, it) }
        binding.image4.setOnClickListener { onMoreClick(shareLinkText, it) }
        binding.card.setOnClickListener { onCopyLinkClick(shareLinkText, it) }
    }

    private fun onFacebookClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        Analytics.trackEvent(
            "PackDetail_PrivateDlg_Item_Click",
            hashMapOf("portal" to "FB")
        )
        ShareHelper2.shareText(requireActivity(), shareLinkText, SocialApp.FACEBOOK.packageName)
    }

    private fun onInstagramClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        // When the Instagram target reports it is not valid, only the uninstall toast is shown and
        // no event is logged.
        if (!InstagramShareTarget().isValid) {
            DebugToast.showShortToastById(context, R.string.share_uninstall)
            return
        }
        Analytics.trackEvent(
            "PackDetail_PrivateDlg_Item_Click",
            hashMapOf("portal" to "Ins")
        )
        ShareHelper2.shareText(requireActivity(), shareLinkText, SocialApp.INSTAGRAM.packageName)
    }

    /**
     * Differs from onInstagramClick only in the analytics portal label, sending the same text to
     * the same package.
     */
    private fun onInstagramStoryClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        if (!InstagramShareTarget().isValid) {
            DebugToast.showShortToastById(context, R.string.share_uninstall)
            return
        }
        Analytics.trackEvent(
            "PackDetail_PrivateDlg_Item_Click",
            hashMapOf("portal" to "InsStory")
        )
        ShareHelper2.shareText(requireActivity(), shareLinkText, SocialApp.INSTAGRAM.packageName)
    }

    private fun onWhatsAppClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        if (!WhatsAppShareTarget().isValid) {
            DebugToast.showShortToastById(context, R.string.share_uninstall)
            return
        }
        Analytics.trackEvent(
            "PackDetail_PrivateDlg_Item_Click",
            hashMapOf("portal" to "WA")
        )
        ShareHelper2.shareText(requireActivity(), shareLinkText, SocialApp.WHATSAPP.packageName)
    }

    private fun onMoreClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        Analytics.trackEvent(
            "PackDetail_PrivateDlg_Item_Click",
            hashMapOf("portal" to "More")
        )
        // Unlike the other share handlers, no package name is passed here.
        ShareHelper2.shareText(requireActivity(), shareLinkText)
    }

    private fun onCopyLinkClick(shareLinkText: String, v: View) {
        if (v.isDisplayed) return
        Analytics.logEvent("PackDetail_PrivateDlg_CopyLink_Click")
        // Uses AppContext instead of the fragment's context for both the clipboard service and the
        // toast.
        val context = AppContext.get()
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("link", shareLinkText)
        clipboard.setPrimaryClip(clip)
        DebugToast.showShortToastById(
            AppContext.get(), R.string.copied_clipboard
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws when the argument is missing, so a dialog built without newInstance fails
        // here before any view is created.
        link = arguments?.getParcelable<PrivateShareGenerateResult>("link")!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ProfileBinding.inflate(inflater, container, false)
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets the early returns in populateViews and setupContent skip their
        // work once the view is gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateViews()
    }

    /**
     * Adds the fragment with commitAllowingStateLoss instead of calling super.show, so showing it
     * after the host has saved its state does not throw; the show event is logged right after the
     * commit is scheduled, not when the sheet actually appears.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
        Analytics.logEvent("PackDetail_PrivateDlg_Show")
    }
}
