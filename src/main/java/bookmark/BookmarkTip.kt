/*
 * Adds a sticker to a named bookmark collection, then shows a short-lived tip that the user can
 * tap to open BookmarkSelectDialog and change the choice. show performs the add first. Only when
 * that returns collections does it store the manager, parent, sticker and callback, inflate the
 * tip into the parent and post the reveal. The hidden flag tracks whether the tip is showing:
 * showTip clears it when its animation ends and schedules hideTip three seconds later, and
 * hideTip's end listener sets it again. The same callback is reported after the reveal and also
 * handed to the dialog.
 */
package bookmark

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.collection.data.CollectionManager
import app.collection.data.StickerCollection
import app.collection.data.StickerItem
import core.AppContext
import viewutils.RecyclerUtils
import bookmark.databinding.BookmarkTipBinding
import com.calrolin.collection.R

class BookmarkTip {
    private var callback: ((Boolean, List<StickerCollection>) -> Unit)?
    private var hidden: Boolean
    /**
     * These are assigned only in the success branch of show; showTip, hideTip and onTipClick rely
     * on show having succeeded.
     */
    private lateinit var mBinding: BookmarkTipBinding
    private lateinit var mOnlineSticker: StickerItem
    private lateinit var mParent: FrameLayout
    private lateinit var mManager: FragmentManager
    private lateinit var mBookmarkName: String

    init {
        callback = null
        // Starts true, so hideTip returns at once until a show animation has finished.
        hidden = true
    }

    private fun hideTip() {
        try {
            if (this.hidden) {
                return
            }
            // Ends any animator kept in the root's tag before hiding starts; exceptions in this
            // step are swallowed.
            val animator = this.mBinding.root.tag as? ObjectAnimator
            if (animator != null) {
                animator.end()
            }
        } catch (e: Throwable) {
        }
        RecyclerUtils.hide(
            this.mBinding.root,
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    hidden = true
                }
            },
        )
        RecyclerUtils.hide(this.mBinding.root, null)
    }

    private fun showTip() {
        try {
            // The same tag check is made before revealing, so a running animation is ended first.
            val animator = this.mBinding.root.tag as? ObjectAnimator
            if (animator != null) {
                animator.end()
            }
        } catch (e: Throwable) {
        }
        RecyclerUtils.show(
            this.mBinding.root,
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    hidden = false
                    // Auto-hides 3000 ms after the tip becomes visible; hideTip returns early if
                    // the tip is already hidden.
                    mParent.postDelayed(
                        { hideTip() },
                        3000L,
                    )
                }
            },
        )
    }

    private fun bindClickListener(sourceType: Int) {
         mBinding.tipView.setOnClickListener { v -> onTipClick(sourceType, v) }
    }

    /**
     * Returns early when ClickThrottle reports a rapid click. Otherwise opens the select dialog
     * with the bookmark name preselected, requestApi false and the same callback, then hides the
     * tip.
     */
    private fun onTipClick(sourceType: Int, view: View) {
        if (ClickThrottle.isRapidClick(view)) {
            return
        }
        Analytics.logEvent("Bookmark_Change_Click")
        val dialog = BookmarkSelectDialog()
        dialog.setSticker(mOnlineSticker)
        dialog.setRequestApi(false)
        dialog.setSourceType(sourceType)
        dialog.addNames(listOf(mBookmarkName))

        dialog.showDialog(this.mManager, callback)
        hideTip()
    }

    /**
     * Only reached with a non-empty list, so the callback always receives true here.
     */
    private fun onShown(list: List<StickerCollection>) {
        showTip()
        callback?.invoke(list.isNotEmpty(), list)
    }

    fun show(
        manager: FragmentManager,
        parent: FrameLayout,
        onlineSticker: StickerItem,
        bookmarkName: String,
        sourceType: Int,
        onResult: ((Boolean, List<StickerCollection>) -> Unit)?,
    ) {

        // Adds the sticker to bookmarkName with requestApi true; an empty result is treated as
        // failure.
        val sList = CollectionManager.addStickerToCollections(onlineSticker,true,mutableListOf(bookmarkName))

        if (sList.isNotEmpty()) {
            mManager = manager
            mParent = parent
            mOnlineSticker = onlineSticker
            callback = onResult

            mBinding = BookmarkTipBinding.inflate(LayoutInflater.from(mParent.context), mParent, false)
            // The parent holds only this tip; any earlier content is removed.
            mParent.removeAllViews()
            mParent.addView(mBinding.root)
            // Stays invisible until showTip animates it in.
            mBinding.root.visibility = View.INVISIBLE

            mBookmarkName = bookmarkName

            bindClickListener(sourceType)

            // Posted, so the reveal runs on a later turn of the parent's message queue, after the
            // view has been added.
            mParent.post { onShown(sList) }
        } else {
            Toast
                .makeText(
                    AppContext.context,
                    AppContext.context.getString(R.string.bookmark_add_failed),
                    Toast.LENGTH_SHORT,
                ).show()
            // sList is empty in this branch, so the callback receives false and an empty list.
            onResult?.invoke(sList.isNotEmpty(), sList)
        }
    }
}
