/*
 * Shows a ReportFragment for one reported item. Callers get an Intent from one of the four
 * companion builders, and each builder wraps a ReportData under the "report_data" extra. onCreate
 * reads that extra back, places the fragment in a FrameLayout created in code, and logs an open
 * event with the item's type label.
 */
package com.bratelio.sticker.moudle.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import app.analytics2.Analytics
import app.base.BaseActivity
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.pojo.OnlineStickerPack

class ReportPageActivity : BaseActivity() {
  companion object Factory {
    /**
     * Every public builder goes through here, so the extra key always matches the one onCreate
     * reads.
     */
    private fun createIntent(context: Context, reportData: ReportData): Intent {
      val intent = Intent(context, ReportPageActivity::class.java)
      intent.putExtra("report_data", reportData)
      return intent
    }

    fun createStickerIntent(context: Context, onlineSticker: OnlineSticker): Intent {
      return createIntent(context, ReportData.Factory.createFromSticker(onlineSticker))
    }

    fun createStickerPackIntent(
        context: Context,
        onlineStickerPack: OnlineStickerPack
    ): Intent {
      return createIntent(context, ReportData.Factory.createFromStickerPack(onlineStickerPack))
    }

    fun createBookmarkIntent(context: Context, onlineBookmark: OnlineBookmark): Intent {
      return createIntent(context, ReportData.Factory.createFromBookmark(onlineBookmark))
    }

    fun createTenorIntent(context: Context, tenorId: String, tenorLink: String?): Intent {
      return createIntent(context, ReportData.Factory.createFromTenor(tenorId, tenorLink))
    }
  }

  private lateinit var reportData: ReportData

  override fun onCreate(savedInstanceState: Bundle?) {
    setSkipLoading(true)
    super.onCreate(savedInstanceState)
    val frameLayout = FrameLayout(this)
    frameLayout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
    // A generated id gives the code-built container an id that the fragment transaction can
    // target.
    frameLayout.id = View.generateViewId()
    setContentView(frameLayout)
    // This throws if the activity starts without this extra, so start it only through the
    // companion builders.
    reportData = intent.getParcelableExtra<ReportData>("report_data")!!
    val beginTransaction = supportFragmentManager.beginTransaction()
    // Each run of onCreate commits a new ReportFragment into the container.
    beginTransaction.replace(frameLayout.id,
        ReportFragment.newInstance(reportData)
    )
    beginTransaction.commit()
    // For type 6, the logged label is "Klipy" or "Tenor" depending on GifProvider.isKlipy() at
    // this moment.
    Analytics.logEvent(
        "Report_Page_Open",
        hashMapOf("type" to reportData.getTypeLabel())
    )
  }

}
