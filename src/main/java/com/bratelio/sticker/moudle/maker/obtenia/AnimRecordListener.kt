package com.bratelio.sticker.moudle.maker.obtenia

/** Hands a recording's outcome to the view's AnimLoadListener: result code 0 with data is a success. */
internal class AnimRecordListener(
    private val onResult: CustomObteniaView.AnimLoadListener?,
) : ObteniaRecorder.RecordListener {

    override fun onStart() {
    }

    override fun onProgress(progress: Float) {
    }

    override fun onResult(code: Int, data: ByteArray?) {
        onResult?.onResult(code == 0 && data != null, data ?: ByteArray(0))
    }
}
