/*
 * Handles a tap on a related-pack card by logging an analytics event and opening that pack's
 * detail screen with the source "related".
 */
package album.pack.detail

import app.analytics2.Analytics
import android.view.View
import androidx.fragment.app.FragmentActivity
import app.base.ContentOpener
import com.bratelio.sticker.pojo.OnlineStickerPack
import app.extensions.isDisplayed

class RelatedPackClickListener(
    private val activity: FragmentActivity?,
    private val pack: OnlineStickerPack,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // When isDisplayed reports true, the tap is dropped and no event is tracked.
        if (view.isDisplayed()) {
            return
        }
        Analytics.track("PackDetail_Related_Select")
        // With no activity, the event is still tracked but nothing opens.
        activity?.let {
            ContentOpener.openPackDetail(it, pack, "related", null)
        }
    }
}
