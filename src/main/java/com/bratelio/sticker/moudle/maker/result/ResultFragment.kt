package com.bratelio.sticker.moudle.maker.result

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
import com.bratelio.sticker.moudle.maker.result.save.to.pack.SaveToPackActivity
import java.io.File

/**
 * The made stickers' result page: shows the first sticker, lets the user edit its tags and save the
 * stickers into a pack. Stickers are names in filesDir or absolute paths.
 */
class ResultFragment : Fragment() {

    companion object {
        fun newInstance(
            pathList: ArrayList<String>,
            tags: ArrayList<String>,
            tempIds: ArrayList<String>,
            classification: String,
            portal: String,
            bgId: String?,
            bgPath: String?,
            styleTid: String?,
            process: ToolsMakerProcess?
        ): ResultFragment = ResultFragment().apply {
            arguments = Bundle().apply {
                putStringArrayList("data", pathList)
                putStringArrayList("tags", tags)
                putStringArrayList("templateIds", tempIds)
                putString("classification", classification)
                putString("portal", portal)
                putString("bg_id", bgId)
                putString("bg_path", bgPath)
                putString("style_tid", styleTid)
                putParcelable("process", process)
            }
        }
    }

    private val stickers: ArrayList<String>
        get() = arguments?.getStringArrayList("data") ?: arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        val size = (256 * resources.displayMetrics.density).toInt()
        val preview = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        stickers.firstOrNull()?.let { preview.setImageBitmap(android.graphics.BitmapFactory.decodeFile(stickerFile(it).path)) }
        root.addView(preview, LinearLayout.LayoutParams(size, size))
        root.addView(Button(context).apply {
            text = "Tags"
            setOnClickListener { onTagsClick() }
        })
        root.addView(Button(context).apply {
            text = "Save to pack"
            setOnClickListener { onSaveClick() }
        })
        return root
    }

    private fun stickerFile(sticker: String): File =
        if (sticker.contains(File.separator)) File(sticker.removePrefix("file://")) else File(requireContext().filesDir, sticker)

    private fun onTagsClick() {
        val first = stickers.firstOrNull() ?: return
        (activity as? EditorSaveActivity)?.showTagFragment(first, arguments?.getStringArrayList("tags") ?: arrayListOf())
    }

    private fun onSaveClick() {
        val host = activity ?: return
        arguments?.getParcelable<ToolsMakerProcess>("process")?.reportFinish(arguments?.getString("classification") ?: "")
        SaveToPackActivity.start(host, stickers, { activity }) { pack ->
            if (pack != null) activity?.finish()
        }
    }
}
