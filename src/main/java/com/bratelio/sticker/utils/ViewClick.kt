package com.bratelio.sticker.utils

import android.view.View

/** Sets [block] as the view's click listener; the clicked view is handed to it. */
fun <T : View> T.click(block: (View) -> Unit) {
    setOnClickListener { block(it) }
}
