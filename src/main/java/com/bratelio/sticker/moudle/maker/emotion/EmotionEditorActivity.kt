/*
 * Hosts the emotion editor. start() packs a portal label and a ToolsMakerProcess into the intent.
 * onCreate reads them back, hands them as arguments to an EmotionEditorFragment placed in the
 * content frame, logs an open event and preloads an ad. startTextEdit layers a TextEditFragment
 * over that editor fragment with a shared-element transition on the tapped image. Its back stack
 * entry lets a back press bring the editor fragment back.
 */
package com.bratelio.sticker.moudle.maker.emotion

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import app.ads2.AdConfig2
import app.analytics2.Analytics
import app.base.BaseActivity
import app.binding.ContentFrameBinding
import ads.manager.AdManager
import com.facebook.drawee.view.SimpleDraweeView
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import com.bratelio.sticker.moudle.maker.photo.StyleEditText
import com.bratelio.sticker.utils.KeyboardUtils
import log.Logger2
import emotion.DecelerateTransitionSet

class EmotionEditorActivity:BaseActivity() {
    private lateinit var binding: ContentFrameBinding
    private var editorFragment: EmotionEditorFragment? = null
    /**
     * Stays "Unknown" when the intent has no portal extra. start() skips the extra for an empty
     * portal, so an empty label also ends up as "Unknown".
     */
    private var portalSource:String = "Unknown"
    private var process:ToolsMakerProcess? = null

    companion object {

        fun start(context: Context,portal: String,process:ToolsMakerProcess) {
            val intent = Intent(context, EmotionEditorActivity::class.java)
            // A non-Activity context such as the application context has no task of its own, so
            // starting an activity from it needs NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (portal.isNotEmpty()) {
                intent.putExtra("portal", portal)
            }
            intent.putExtra("process",process)
            ContextCompat.startActivity(context, intent, null)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        KeyboardUtils.hideKeyboardForViews(this, arrayListOf(binding.root.rootView))
    }

    private fun showEditorFragment() {
        // After recreation the fragment manager already restores the editor fragment. Reusing it
        // avoids stacking a second copy and keeps the reference that startTextEdit hides.
        supportFragmentManager.fragments.filterIsInstance<EmotionEditorFragment>().firstOrNull()?.let {
            editorFragment = it
            return
        }
        editorFragment = EmotionEditorFragment()
        val bundle = Bundle()
        bundle.putString("portal", portalSource)
        bundle.putParcelable("process",process)
        editorFragment?.arguments = bundle
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, editorFragment!!)
        // commitNow attaches the fragment synchronously, so editorFragment is added before
        // onCreate finishes.
        transaction.commitNow()
    }

    private fun initFragment() = showEditorFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        setSkipLoading(true)
        super.onCreate(savedInstanceState)
        binding = ContentFrameBinding.inflate(layoutInflater)
        portalSource = intent.getStringExtra("portal")?:"Unknown"
        // Stays null when the activity is started without the "process" extra; the null is passed
        // on into the fragment arguments as is.
        process = intent.getParcelableExtra("process")
        setContentView(binding.root)
        initFragment()

        Analytics.trackEvent("EmotionEditor_Open", hashMapOf("portal" to portalSource))
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("eeb1"))
    }

    fun startTextEdit(styleEditText: StyleEditText, text: String, uriString: String, index: Int, simpleDraweeView: SimpleDraweeView) {
        Logger2.log("EmotionEditor", "startEdit: text=$text; uriString=$uriString")

        // The name is the uri string followed by the index, e.g. "a/b" and 3 give "a/b3".
        // TextEditFragment gives its image the same name in populateViews, so the two views pair
        // up for the transition.
        ViewCompat.setTransitionName(simpleDraweeView, uriString + index)

        val detail = TextEditFragment.newInstance(text, uriString, index).apply { setStyleEditText(styleEditText) }
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()

        // Reordering must be allowed for a postponed enter transition to work; TextEditFragment
        // postpones its own until its views are filled.
        ft.setReorderingAllowed(true)

        detail.sharedElementEnterTransition = DecelerateTransitionSet()
        if (!detail.isAdded) {
            ft.add(R.id.content_frame, detail)
        }

        // The editor fragment is hidden instead of replaced, so its view and state survive.
        // Popping the back stack undoes both the add and the hide.
        ft.hide(editorFragment!!)

        ft.addSharedElement(simpleDraweeView, simpleDraweeView.transitionName)
        ft.show(detail)
        // Lets onBackPressed, which the title bar close button and Done action call, pop this
        // transaction and show the editor again.
        ft.addToBackStack(null)
        ft.commit()
    }
}
