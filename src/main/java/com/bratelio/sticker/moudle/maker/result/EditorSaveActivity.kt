/*
 * Hosts the sticker result screen. The companion `start()` packs image paths, tags, template ids,
 * optional background and style values and a `ToolsMakerProcess` into an Intent, and it leaves out
 * empty values. `onCreate` reads those extras back, builds a `ResultFragment` from them and places
 * it in `frame_container`. `showTagFragment` then overlays an `EditorTagFragment` on top of the
 * hidden result fragment as a back-stack entry, so going back returns to the result screen.
 */
package com.bratelio.sticker.moudle.maker.result

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.ads2.AdConfig2
import app.analytics2.Analytics
import app.binding.SimpleFrameBinding
import app.lifecycle.ActivityBase
import com.bratelio.sticker.moudle.maker.ToolsMakerProcess
import ads.manager.AdManager
import events.EventParamsBuilder
import log.Logger2

class EditorSaveActivity: ActivityBase() {

    private lateinit var binding: SimpleFrameBinding
    private var resultFragment: ResultFragment? = null
    private var portal :String = "Unknown"


    override fun onCreate(savedInstanceState: Bundle?) {
        setSkipLoading(true)
        super.onCreate(savedInstanceState)
        // Falls back to "Unknown" only for the open event. The fragment arguments below read the
        // same extra again with `!!`, so the activity needs to be launched through `start()`,
        // which always puts it.
        portal = intent.getStringExtra(PARAM_PORTAL)?:"Unknown"
        binding = SimpleFrameBinding.inflate(layoutInflater).also {
            setContentView(it.root)
        }
        setPageName("EditorSave")
        Analytics.logEvent("EditorSave_Open",EventParamsBuilder.newBuilder().put("portal", portal).build())

        var stickerTags = ArrayList<String>()
        var styleTemplateIds = ArrayList<String>()
        // 标签
        if (intent.hasExtra(PARAM_TAGS)) {
            val tagList = intent.getStringArrayListExtra(PARAM_TAGS)
            if (!tagList.isNullOrEmpty()) stickerTags.addAll(tagList)
        }
        // 样式Id 列表
        if (intent.hasExtra(PARAM_TEMP_IDS)) {
            val tempIdList = intent.getStringArrayListExtra(PARAM_TEMP_IDS)
            if (!tempIdList.isNullOrEmpty()) styleTemplateIds.addAll(tempIdList)
        }

        // 图片路径数据
        resultFragment = ResultFragment.newInstance(
            pathList = intent.getStringArrayListExtra(PARAM_DATA)!!,
            tags = stickerTags,
            tempIds = styleTemplateIds,
            classification = intent.getStringExtra(PARAM_CLASSIFICATION) ?: "",
            portal = intent.getStringExtra(PARAM_PORTAL)!!,
            bgId = intent.getStringExtra(PARAM_BG_ID),
            bgPath = intent.getStringExtra(PARAM_BG_PATH),
            styleTid = intent.getStringExtra(PARAM_STYLE_TID),
            process = intent.getParcelableExtra<ToolsMakerProcess>(PARAM_PROCESS)
        )
        // This runs on every `onCreate`, including recreation, so a new `ResultFragment` replaces
        // whatever was in the container. No back-stack entry is added, so back from here leaves
        // the activity.
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.frame_container, resultFragment!!)
            it.commit()
        }

        // Starts preloading ads for the config entry returned by `AdConfig2`.
        AdManager.getInstance().preloadAds(AdConfig2.getAdInfo("esb1"))
    }

    /**
     * Needs `onCreate` to have set `resultFragment`. Hiding instead of replacing keeps the result
     * fragment and its view alive. `addToBackStack` lets back undo the whole transaction, which
     * removes the tag fragment and shows the result fragment again.
     */
    fun showTagFragment(url: String, tags: ArrayList<String>) {
        supportFragmentManager.beginTransaction().also {
            it.hide(resultFragment!!)
            val tmpFragment = EditorTagFragment.newInstance(url, tags).also { f ->
                it.add(R.id.frame_container, f)
            }
            it.show(tmpFragment)
            it.addToBackStack(null)
            it.commit()
        }
    }

    /**
     * These keys are shared between the writer `start()` and the reader `onCreate`, so both sides
     * must keep using the same constants.
     */
    companion object {
        private const val PARAM_DATA = "data"
        private const val PARAM_TAGS = "tags"
        private const val PARAM_BG_PATH = "bg_path"
        private const val PARAM_STYLE_TID = "style_tid"
        private const val PARAM_PROCESS = "process"
        private const val PARAM_BG_ID = "bg_id"
        private const val PARAM_TEMP_IDS = "templateIds"
        private const val PARAM_CLASSIFICATION = "classification"
        private const val PARAM_PORTAL ="portal"

        fun start(
            context: Context,
            dataList: ArrayList<String>,
            tags: ArrayList<String>,
            templateIds: ArrayList<String>,
            classification: String,
            portal: String,
            bgId: String?,
            bgPath: String?,
            styleTid:String?,
            process: ToolsMakerProcess
        ) {
            // Dumps every launch argument in one multi-line debug entry.
            Logger2.debug(
                "EditSave",
                " \n" +
                        "dataList       -> $dataList\n" +
                        "tags           -> $tags\n" +
                        "tempIds        -> $templateIds\n" +
                        "bgId        -> $bgId\n" +
                        "bgPath        -> $bgPath\n" +
                         "styleTid        -> $styleTid\n" +
                         "classification -> $classification\n" +
                         "portal         -> $portal\n" +
                         "extraFlags     -> $process\n"
            )
            context.startActivity(Intent(context, EditorSaveActivity::class.java).apply {
                putExtra(PARAM_PORTAL, portal)
                putExtra(PARAM_DATA, dataList)

                // Empty values are skipped so the reader sees them as absent. For example,
                // classification "" puts no extra, and `onCreate` gets "" back through its elvis
                // default.
                if (tags.isNotEmpty()) {
                    putExtra(PARAM_TAGS, tags)
                }

                if (templateIds.isNotEmpty()) {
                    putExtra(PARAM_TEMP_IDS, templateIds)
                }

                if (!TextUtils.isEmpty(classification)) {
                    putExtra(PARAM_CLASSIFICATION, classification)
                }

                if (!TextUtils.isEmpty(bgPath)) {
                    putExtra(PARAM_BG_PATH, bgPath)
                }

                if (!TextUtils.isEmpty(bgId)) {
                    putExtra(PARAM_BG_ID, bgId)
                }

                if (!TextUtils.isEmpty(styleTid)) {
                    putExtra(PARAM_STYLE_TID, styleTid)
                }

                // Always put; `onCreate` reads it back with `getParcelableExtra`.
                putExtra(PARAM_PROCESS, process)
            })
        }
    }
}
