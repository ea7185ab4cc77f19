/*
 * Builds its layout in code: a square image of the crop result from the "bundle_uri" argument, and
 * an OK button. The button reads the process, classification and portal from the host activity's
 * intent extras. It then opens the DIY maker on the uri and finishes that activity.
 */
package com.bratelio.sticker.moudle.maker.anim.crop

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess

/**
 * The free-hand / AI crop result in its sheet: shows the cut-out and goes on with it to the maker,
 * under the process, classification and portal the crop screen was started with.
 */
class FreeResultFragment : Fragment() {

    companion object {
        fun newInstance(uri: Uri): FreeResultFragment = FreeResultFragment().apply {
            arguments = Bundle().apply { putParcelable("bundle_uri", uri) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val uri = arguments?.getParcelable<Uri>("bundle_uri")
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        // 240 dp in pixels; for example, 720 px at density 3.
        val size = (240 * resources.displayMetrics.density).toInt()
        root.addView(ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageURI(uri)
        }, LinearLayout.LayoutParams(size, size))
        root.addView(Button(context).apply {
            setText(android.R.string.ok)
            setOnClickListener { onNext(uri) }
        })
        return root
    }

    private fun onNext(uri: Uri?) {
        val activity = activity ?: return
        // Without a uri there is nothing to go on with, so the tap is ignored.
        uri ?: return
        val extras = activity.intent.extras ?: Bundle()
        // The process sits under "bundle_process" in the host's extras. A missing process falls
        // back to a new one, and a missing classification or portal falls back to an empty string.
        val process = extras.getParcelable<ToolsMakerProcess>("bundle_process") ?: ToolsMakerProcess.create()
        process.openPath(
            activity, this, uri.toString(),
            extras.getString("classification") ?: "", extras.getString("portal") ?: ""
        )
        // The crop screen closes once the maker has been started.
        activity.finish()
    }
}
