/*
 * Runs the emotion editor in two steps: a TemplateFragment in R.id.main_container, then an
 * EditFragment opened from startEdit with a shared-element transition. The optional sticker is
 * passed through AppContext under "emotion_sticker" rather than the intent: launchWithSticker
 * stores or removes it, and onCreate reads it back. With no sticker the template shows at once.
 * With one, the sticker is fetched again by template id on the IO dispatcher behind a loading
 * dialog, and a null result opens a non-cancelable error dialog that closes the activity.
 */
package com.bratelio.sticker.editor.emotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import bj.LoadingDialogs
import bj.WarningDialog
import cm.EditFragment
import cm.SharedTransition
import cm.TemplateFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.dratetia.personal.R
import com.bratelio.sticker.pojo.OnlineSticker
import fj.ActivityEmotionEditorBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger
import app.base.BaseActivity
import tracking.EventTracker
import core.AppContext
import sl.StickerRepository

class EmotionEditorActivity : BaseActivity() {

    private lateinit var binding: ActivityEmotionEditorBinding
    private var templateFragment: TemplateFragment? = null
    /**
     * Starts as the AppContext hand-off value and is replaced by the fetched sticker when
     * loadSticker succeeds.
     */
    private var sticker: OnlineSticker? = null

    private fun showTemplateFragment() {
        templateFragment = TemplateFragment()
        val args = Bundle()
        // With a sticker, its original string is parsed into a Uri for the template; otherwise the
        // fragment gets an empty bundle.
        if (sticker != null) {
            args.putParcelable(EMOTION_TEMPLATE_URI, Uri.parse(sticker!!.original))
        }
        templateFragment!!.arguments = args
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.t(R.id.main_container, templateFragment!!)
        transaction.l()
    }

    private fun startLoading() {
        if (sticker == null) {
            showTemplateFragment()
        } else {
            LoadingDialogs.show(this)
            val id = sticker!!.templateId
            loadSticker(id)
        }
    }

    private fun loadSticker(templateId: String) {
        // lifecycleScope ties the fetch to the activity's lifecycle, and only the fetch runs on
        // IO, so the dialog and fragment work come back on the main thread.
        lifecycleScope.launch {
            val s = withContext(Dispatchers.IO) {
                StickerRepository.fetchSticker(templateId, 5000)
            }
            // Dismissed before branching so the loading dialog closes on both success and failure.
            LoadingDialogs.dismiss()
            if (s != null) {
                sticker = s
                showTemplateFragment()
            } else {
                showCutErrorDialog()
            }
        }
    }

    private fun showCutErrorDialog() {
        val errorDialog = WarningDialog(this)
        errorDialog.setTitleText(getString(R.string.warning_tip))
        errorDialog.setMessageText(getString(R.string.editor_cut_error_msg))
        // Not cancelable, so confirming is the only way out, and confirming finishes the activity.
        errorDialog.setCancelable(false)
        errorDialog.setup()
        errorDialog.setOnConfirmListener {
            errorDialog.dismiss()
            finish()
        }
        errorDialog.show()
    }

    fun startEdit(text: String, uriString: String, ratio: Int, simpleDraweeView: SimpleDraweeView) {
        Logger.log("EmotionEditorActivity", "startEdit: text=$text; uriString=$uriString")
        // The name joins uriString and ratio, for example "a.png" with 2 gives "a.png2".
        // addSharedElement reads this name back below, so both ends of the transition match.
        ViewCompat.setTransitionName(simpleDraweeView, "$uriString$ratio")
        val shareFragment = EditFragment.create(text, uriString, ratio)
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.y(true)
        shareFragment.sharedElementEnterTransition = SharedTransition()
        if (!shareFragment.isAdded) {
            transaction.b(R.id.main_container, shareFragment)
        }
        // Dereferenced with !!, so startEdit throws if it is called before showTemplateFragment
        // has run, for example while a sticker is still loading.
        transaction.q(templateFragment!!)
        transaction.addSharedElement(simpleDraweeView, simpleDraweeView.getTransitionName())
        transaction.z(shareFragment)
        transaction.h(null)
        transaction.j()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTransparentStatusBar(true)
        super.onCreate(savedInstanceState)

        // Null when launchWithSticker removed the key, which sends startLoading straight to the
        // template.
        sticker = AppContext.get("emotion_sticker") as OnlineSticker?
        binding = ActivityEmotionEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        startLoading()
        EventTracker.log("Emotion", "Page", "Open")
    }

    companion object {
        private const val EMOTION_TEMPLATE_URI = "emotion_template_uri"

        @JvmStatic
        fun launch(context: Context) {
            launchWithSticker(context, null, null)
        }

        fun launchWithPortal(context: Context, portal: String) {
            launchWithSticker(context, portal, null)
        }

        @JvmStatic
        fun launchWithSticker(context: Context, portal: String?, sticker: OnlineSticker?) {
            // Removing the key when no sticker is given stops a sticker from an earlier launch
            // being picked up by this one.
            if (sticker != null) {
                AppContext.put("emotion_sticker", sticker)
            } else {
                AppContext.remove("emotion_sticker")
            }
            val intent = Intent(context, EmotionEditorActivity::class.java)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (portal != null && portal.isNotEmpty()) {
                intent.putExtra("portal", portal)
            }
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
