/*
 * A bottom sheet that takes a new collection name and creates that collection through
 * CollectionManager. If a sticker was set, it also adds the sticker to the new collection, then
 * reports the result through the stored callback. showCreateDialog stores the callback and
 * animation flag, so it should be used to show the dialog. The text listener keeps the done button
 * disabled until the trimmed name has at least three characters.
 */
package bookmark

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.analytics2.Analytics
import app.analytics2.AnalyticsParams
import app.collection.data.CollectionManager
import app.collection.data.StickerCollection
import com.calrolin.collection.R
import core.AppContext
import databinding.BookmarkBinding

class BookmarkCreateDialog : BaseBindingDialog<BookmarkBinding>() {

    /**
     * Passed unchanged to createCollectionEntry; it stays null unless showCreateDialog set it.
     */
    private var biddingAnim: Boolean? = null

    /**
     * Receives whether the operation succeeded and the created collection, or false and null
     * otherwise.
     */
    private var callback: ((Boolean, StickerCollection?) -> Unit)? = null

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): BookmarkBinding {
        val binding = BookmarkBinding.inflate(inflater, container, false)
        // Lets the content layout take a bottom inset equal to the navigation bar height.
        applyEdgeToEdge(binding.contentLayout)
        return binding
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindListeners()
    }

    private fun bindListeners() {
        // Does nothing if the view has not been created yet.
        val binding = binding as BookmarkBinding? ?: return
        binding.cancelBtn.setOnClickListener { onCancelClick(it) }
        binding.doneBtn.isEnabled = false
        // The button starts in the same grey, disabled state that short names get below.
        binding.doneBtn.setTextColor(android.graphics.Color.parseColor("#999999"))
        binding.newEdt.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the trimmed field text rather than s. For example, "  ab " becomes "ab"
                // with length 2 and stays disabled, while "abc" enables the button.
                val text = binding.newEdt.text?.trim()?.toString() ?: ""
                val isEmpty = TextUtils.isEmpty(text)
                val len = text.length
                if (isEmpty || len < 3) {
                    binding.doneBtn.isEnabled = false
                    binding.doneBtn.setTextColor(android.graphics.Color.parseColor("#999999"))
                } else {
                    binding.doneBtn.isEnabled = true
                    binding.doneBtn.setTextColor(android.graphics.Color.parseColor("#5DA8FF"))
                }
                // Uses the untrimmed s, so text made only of spaces hides the flag while the done
                // button stays disabled.
                binding.newEdtFlag.visibility = if (!TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
            }

            override fun afterTextChanged(s: android.text.Editable?) {}
        })
        
        // Consumes the editor action only when actionId equals the KEYCODE_ENTER value; other
        // actions fall through to default handling.
        binding.newEdt.setOnEditorActionListener { _, actionId, _ ->
            actionId == KeyEvent.KEYCODE_ENTER
        }
        
        binding.doneBtn.setOnClickListener { onSaveClick(binding, it) }
    }

    private fun onSaveClick(binding: BookmarkBinding, view: View) {
        saveBookmark(binding)
    }
    
    private fun saveBookmark(binding: BookmarkBinding) {
        val name = binding.newEdt.text?.trim()?.toString() ?: ""
        
        // On an empty name the callback gets false, a toast is shown and the dialog stays open.
        if (name.isEmpty()) {
            callback?.invoke(false, null)
            Toast.makeText(
                AppContext.getContext(),
                getString(R.string.bookmark_name_empty),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        
        // Logs "On" when hideSwitch is unchecked, which is the case where the collection is
        // searchable.
        Analytics.logEvent(
            "Bookmark_Done_Click",
            AnalyticsParams.ofValue(if (!binding.hideSwitch.isChecked) "On" else "Off")
        )
        
        // 创建新收藏夹
        val collectionManager = CollectionManager
        // allowSearch is the inverse of hideSwitch. A null result means creation failed, so the
        // dialog reports false and stays open.
        val newCollection = collectionManager.createCollectionEntry(
            name, 
            biddingAnim,
            allowSearch = !binding.hideSwitch.isChecked,
            2
        )
        
        if (newCollection == null) {
            callback?.invoke(false, null)
            Toast.makeText(
                AppContext.getContext(),
                getString(R.string.bookmark_create_failed),
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val stickerItem = sticker
        // With no sticker set, creating the collection alone counts as success.
        if (stickerItem == null) {
            callback?.invoke(true, newCollection)
            dismiss()
            return
        }
        // The names list holds only the new collection's name, and only the first result element
        // is checked; an empty list or a null first element counts as failure.
        val addSuccess = collectionManager.addStickerToCollections(
            stickerItem,
            requestApi = true,
            names = mutableListOf(name)
        ).firstOrNull()

        // The collection already exists here, yet a failed add reports false with a null
        // collection. When callback is null, neither branch calls anything.
        if (addSuccess == null || callback == null) {
            callback?.invoke(false, null)
        } else {
            callback?.invoke(true, newCollection)
        }
        dismiss()
    }

    private fun onCancelClick(view: View) {
        callback?.invoke(false, null)
        dismiss()
    }

    /**
     * Schedules the keyboard hide 300 ms ahead on the edit field, then dismisses at once, so the
     * hide runs after super.dismiss.
     */
    override fun dismiss() {
        val binding = binding as BookmarkBinding?
        if (binding != null) {
            // 延迟收起键盘
            binding.newEdt.postDelayed({
                focusEditText(this, binding)
            }, 300)
        }
        super.dismiss()
    }

    /**
     * Stores the callback and animation flag that saveBookmark later reads, logs the open event,
     * then shows the dialog under a fixed tag.
     */
    fun showCreateDialog(fragmentManager: FragmentManager, anim: Boolean?,callback: ((Boolean, StickerCollection?) -> Unit)?) {
        this.callback = callback
        this.biddingAnim = anim
        Analytics.logEvent("Bookmark_NewDlg_Click")
        show(fragmentManager, "dialog_bookmark_create")
    }

    /**
     * Hides the soft keyboard for the name field using the dialog's current context.
     */
    private fun focusEditText(bookmarkCreateDialog: BookmarkCreateDialog, binding: BookmarkBinding) {
        KeyboardUtils.hideKeyboardForViews(
            bookmarkCreateDialog.context,
            mutableListOf<View>(binding.newEdt)
        )
    }

}
