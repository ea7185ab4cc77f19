package com.bratelio.sticker.moudle.maker.obtenia

import com.google.webp.libwebp
import log.Logger2

/** Follows the animated-webp encode of an Obtenia recording; the result comes from the return value. */
internal class EncodeCallback : libwebp.Callback {
    override fun onStart() {
        Logger2.debug("ObteniaRecorder", "encode start")
    }

    override fun onProcess(current: Int, total: Int) {
    }

    override fun onError(errorCode: Int) {
        Logger2.debug("ObteniaRecorder", "encode error $errorCode")
    }

    override fun onFinished() {
        Logger2.debug("ObteniaRecorder", "encode finished")
    }
}
