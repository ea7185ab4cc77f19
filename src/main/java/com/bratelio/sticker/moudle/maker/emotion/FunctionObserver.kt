package com.bratelio.sticker.moudle.maker.emotion

import androidx.lifecycle.Observer

/**
 * Observer that forwards every value to the given function.
 */
internal class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?> {

    /**
     * Null values are forwarded unchanged, so the function must accept null.
     */
    override fun onChanged(t: Any?) {
        function(t)
    }
}
