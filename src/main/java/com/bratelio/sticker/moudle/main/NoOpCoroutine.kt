/*
 * A task whose run() does nothing, so calling it has no effect.
 */
package com.bratelio.sticker.moudle.main

class NoOpCoroutine() {
    fun run() {
    }
}
