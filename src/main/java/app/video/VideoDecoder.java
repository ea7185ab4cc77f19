/*
 * Decoder contract taking J1.f_2 input buffers and returning VideoFrame results; DecoderFactory
 * checks formats and creates decoders.
 */
package app.video;

import androidx.media3.common.Format;

public interface VideoDecoder extends J1.d_2 {

    public interface DecoderFactory {
        public static final DecoderFactory DEFAULT = new DefaultVideoDecoder.Factory();

        int supportsFormat(Format format);

        VideoDecoder createDecoder();
    }

    void queueInputBuffer(J1.f_2 inputBuffer);

    VideoFrame dequeueOutputBuffer();
}
