/*
 * Hosts the editor save flow. launch packs a data list, a portal and optional tag and template-id
 * lists into intent extras, and onCreate reads them back to build an EditorContentFragment that is
 * placed in R.id.container. showSaveFragment later runs a second transaction on the same container
 * with a WebEditorFragment built from a URL and tags. It reads the content fragment created in
 * onCreate, so it must only be called after onCreate has run.
 */
package com.bratelio.sticker.editor.emotion

import android.content.Context
import android.content.Intent
import android.os.Bundle
import cm.EditorContentFragment
import cm.WebEditorFragment
import com.dratetia.personal.R
import fj.ActivityEditorSaveBinding
import app.analytics2.Analytics
import log.Logger
import app.base.BaseActivity
import core.AppContext

class EditorSaveActivity : BaseActivity() {

    private lateinit var binding: ActivityEditorSaveBinding
    /**
     * Set once in onCreate; showSaveFragment dereferences it with !!, so calling that method
     * earlier throws a NullPointerException.
     */
    private var _contentFragment: EditorContentFragment? = null

    fun showSaveFragment(url: String, tags: ArrayList<String>) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val contentFragment = _contentFragment!!
        transaction.q(contentFragment)
        val webFragment = WebEditorFragment.create(url, tags)
        transaction.b(R.id.container, webFragment)
        transaction.z(webFragment)
        transaction.h(null)
        transaction.j()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the status bar setting is applied ahead of the base class
        // setup.
        setTransparentStatusBar(true)

        super.onCreate(savedInstanceState)

        binding = ActivityEditorSaveBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setPageName(PAGE_NAME)

        // statistics: save page open
        Analytics.log(AppContext.getContext(), PAGE_NAME,
                Analytics.newParams().put("portal", EditorContentFragment.defaultPortal()).build(), "Open")
        // Both lists start empty, so when launch left out an empty list, the fragment gets an
        // empty list rather than null.
        val tags = ArrayList<String>()
        val templateIds = ArrayList<String>()
        if (intent.hasExtra("tags")) {
            val extraTags = intent.getStringArrayListExtra("tags")
            if (extraTags != null && extraTags.isNotEmpty()) {
                tags.addAll(extraTags)
            }
        }
        if (intent.hasExtra("templateIds")) {
            val extraIds = intent.getStringArrayListExtra("templateIds")
            if (extraIds != null && extraIds.isNotEmpty()) {
                templateIds.addAll(extraIds)
            }
        }
        // data and portal are mandatory: launch always puts both, and a missing extra here throws
        // through !!.
        val data = intent.getStringArrayListExtra("data")!!
        val portal = intent.getStringExtra("portal")!!
        _contentFragment = EditorContentFragment.create(data, tags, templateIds, portal)

        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val contentFragment = _contentFragment!!

        transaction.t(R.id.container, contentFragment)
        transaction.j()
    }

    companion object {
        private const val PAGE_NAME = "EditorSave"

        /**
         * start save page
         */
        @JvmStatic
        fun launch(context: Context, dataList: ArrayList<String>, tags: ArrayList<String>,
                   templateIds: ArrayList<String>, portal: String) {
            // Logs every argument plus the current default portal, so a save page opened with the
            // wrong inputs can be traced.
            Logger.log("EditSave", "start :$dataList;$tags;$templateIds;$portal;${EditorContentFragment.defaultPortal()}")
            val intent = Intent(context, EditorSaveActivity::class.java)
            intent.putExtra("portal", portal)
            intent.putExtra("data", dataList)
            // Only non-empty lists are stored, for example tags = [] adds no "tags" extra, and
            // onCreate then falls back to its own empty list.
            if (tags.isNotEmpty()) {
                intent.putExtra("tags", tags)
            }
            if (templateIds.isNotEmpty()) {
                intent.putExtra("templateIds", templateIds)
            }
            context.startActivity(intent)
        }
    }
}
