/*
 * Shows a full-screen, focusable popup over an activity with a sticker image and optional edit and
 * delete cards, and logs analytics for the show and for each click. show builds the PopupWindow
 * first and passes it to createPopupView, so the click handlers can dismiss it. It then sets the
 * inflated view as the content, blurs the activity behind it through DisplayUtils and shows it
 * centered on the decor view. When the content attaches, a circular reveal grows from the center
 * of the origin view.
 */
package app.sticker.ui3

import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.PopupWindow
import app.binding.CardPairBinding2
import com.bratelio.sticker.R
import com.bratelio.sticker.utils.DisplayUtils
import com.bratelio.sticker.utils.ImageLoadUtils
import kotlin.math.max

object StickerPopup {

  interface ActionListener {
    fun onEdit()
    fun onDelete()
  }

  data class Config(
    val canDelete: Boolean,
    val canEdit: Boolean
  )

  fun show(
    activity: Activity,
    view: View,
    imagePath: String,
    config: Config,
    portal: String,
    action: ActionListener
  ) {
    Analytics.trackEvent("StickerPop_Show", AnalyticsParams.fromPortal(portal))
    /**
     * The passed view is the content only until contentView is replaced below.
     */
    val popup = PopupWindow(
      view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true
    ).apply {
      isClippingEnabled = false
      isFocusable = true
      isTouchable = true
      isOutsideTouchable = true
      setBackgroundDrawable(ColorDrawable(activity.resources.getColor(R.color.transparent)))
    }
    val popupView = createPopupView(activity, view, popup, imagePath, config, action)
    popup.contentView = popupView
    DisplayUtils.blurActivityBackground(activity, popupView)
    popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
  }

  private fun createPopupView(
    activity: Activity,
    origin: View,
    window: PopupWindow,
    path: String,
    config: Config,
    action: ActionListener
  ): View {
    val binding = CardPairBinding2.bind(
      LayoutInflater.from(activity).inflate(R.layout.popup_card_pair_v2, null)
    )

    ImageLoadUtils.loadCenterCropUrl(binding.icon, path)
    // A card becomes visible only when its flag is set, and otherwise keeps the visibility the
    // layout gives it. Each click dismisses the popup before it calls the listener.
    if (config.canEdit) {
      binding.cardB.visibility = View.VISIBLE
      binding.cardB.setOnClickListener {
        Analytics.logEvent("StickerPop_Edit_Click")
        window.dismiss()
        action.onEdit()
      }
    }
    if (config.canDelete) {
      binding.cardA.visibility = View.VISIBLE
      binding.cardA.setOnClickListener {
        Analytics.logEvent("StickerPop_Delete_Click")
        window.dismiss()
        action.onDelete()
      }
    }
    // A tap on the root outside the cards dismisses the popup without calling the listener.
    binding.root.setOnClickListener { window.dismiss() }
    // Reveal the popup in a circle growing from the center of the origin view
    binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewAttachedToWindow(v: View) {
        // The larger screen side is the final radius, so a 1080 by 2340 screen gives 2340.
        val maxDimension =
          max(
            com.calrolin.common.utils.DisplayUtils.getScreenWidth(binding.root.context)
              .toDouble(),
            com.calrolin.common.utils.DisplayUtils.getScreenHeight(binding.root.context)
              .toDouble()
          )
          .toInt()
        val location = IntArray(2)
        // Window coordinates plus half the size give the origin's center: a left of 100 and a
        // width of 200 give an x of 200.
        origin.getLocationInWindow(location)
        ViewAnimationUtils.createCircularReveal(
          binding.root,
          location[0] + origin.width / 2,
          location[1] + origin.height / 2,
          0f,
          maxDimension.toFloat()
        )
          .start()
      }

      override fun onViewDetachedFromWindow(v: View) {}
    })
    return binding.root
  }
}
