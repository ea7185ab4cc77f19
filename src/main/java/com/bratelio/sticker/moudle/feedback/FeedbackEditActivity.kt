/*
 * Collects feedback text of at most 600 characters and submits it. onCreate inflates the binding
 * and then calls initViews. A text watcher on the input keeps three things in step on every
 * change: the submit control's enabled state, truncation of over-long input with the caret kept in
 * range, and the "count/600" counter. The keyboard is requested 100 ms after setup, and clicking
 * the submit text passes the current input to FeedbackSender.send.
 */
package com.bratelio.sticker.moudle.feedback

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import app.binding.EditTitleBinding
import com.bratelio.sticker.utils.KeyboardUtils
import app.base.BaseActivity
import feedback.FeedbackSender

class FeedbackEditActivity : BaseActivity() {

    private lateinit var binding: EditTitleBinding
    private val maxLength = 600
    companion object {
        fun start(context: Context) {
            Intent(context, FeedbackEditActivity::class.java)
                .let { context.startActivity(it) }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditTitleBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initViews()
    }

    private fun initViews() {
        binding.titleView.setTitleText("Feedback")
        binding.rightText.setEnabled(false);
        binding.titleInput.postDelayed({ showKeyboard() }, 100)
        binding.titleInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                var editable = binding.titleInput.text
                val str = editable.toString()
                val strLength = str.length
                // The submit control is enabled only at five or more characters: "hell" leaves it
                // disabled, while "hello" enables it.
                val rightButtonEnabled = strLength > 4
                binding.rightText.setEnabled(rightButtonEnabled)
                // Pasting 650 characters keeps the first 600. The setText call runs this watcher
                // again with length 600, which skips this branch, so there is no loop.
                if (strLength > maxLength) {
                    var selEndIndex = Selection.getSelectionEnd(editable)
                    val newStr = str.substring(0, maxLength)
                    binding.titleInput.setText(newStr)
                    editable = binding.titleInput.text
                    // The caret is clamped to the new end. A caret at 650 moves to 600, while a
                    // caret at 120 stays where it is.
                    if (selEndIndex > newStr.length) {
                        selEndIndex = editable?.length ?: 0
                    }
                    Selection.setSelection(editable, selEndIndex)
                }
                // The length is read after any truncation, so the counter never shows more than
                // 600.
                val length = binding.titleInput.text?.length ?: 0
                binding.leftText.setText(length.toString() + "/" + maxLength)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.rightText.setOnClickListener {
            // Null text falls back to an empty string, although the control stays disabled below
            // five characters.
            FeedbackSender.send(
                this,
                binding.titleInput.text?.toString() ?: ""
            )
        }
    }

    private fun showKeyboard() {
        KeyboardUtils.focusAndShowKeyboard(this, binding.titleInput)
    }

}
