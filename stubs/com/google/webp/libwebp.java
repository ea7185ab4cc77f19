// Stand-in for the libwebp JNI bindings (com.google.webp:libwebp), which no registry serves. Frames are
// encoded and decoded with android.graphics (Bitmap.compress WEBP, BitmapFactory); this class only
// reads and writes the WebP RIFF container around them.
package com.google.webp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class libwebp {
    public interface Callback {
        void onStart();

        void onProcess(int current, int total);

        void onError(int errorCode);

        void onFinished();
    }

    private static final String TAG = "libwebp";
    private static final int ERROR = -1;

    private libwebp() {
    }

    public static byte[] WebPEncodeAnim(Object[] framePaths, int duration, int width, int height, float quality) {
        return WebPEncodeAnim(framePaths, duration, width, height, quality, null);
    }

    /**
     * Encodes the frame files (any format BitmapFactory reads), each scaled to width x height,
     * into an animated WebP that loops forever. duration is the total in ms, shared evenly.
     */
    public static byte[] WebPEncodeAnim(Object[] framePaths, int duration, int width, int height, float quality, Callback callback) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            int frameMs = Math.max(1, duration / Math.max(1, framePaths.length));
            ByteArrayOutputStream frames = new ByteArrayOutputStream();
            for (int i = 0; i < framePaths.length; i++) {
                Bitmap frame = BitmapFactory.decodeFile(String.valueOf(framePaths[i]));
                if (frame == null) {
                    throw new IOException("cannot decode frame " + framePaths[i]);
                }
                if (frame.getWidth() != width || frame.getHeight() != height) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                ByteArrayOutputStream still = new ByteArrayOutputStream();
                frame.compress(lossy(), Math.round(Math.max(0, Math.min(100, quality))), still);
                ByteArrayOutputStream anmf = new ByteArrayOutputStream();
                put24(anmf, 0);
                put24(anmf, 0);
                put24(anmf, width - 1);
                put24(anmf, height - 1);
                put24(anmf, frameMs);
                anmf.write(0x02); // no blending: each frame replaces the canvas
                for (Chunk c : chunks(still.toByteArray())) {
                    if (c.is("ALPH") || c.is("VP8 ") || c.is("VP8L")) {
                        writeChunk(anmf, c.fourcc, c.data);
                    }
                }
                writeChunk(frames, "ANMF", anmf.toByteArray());
                if (callback != null) {
                    callback.onProcess(i + 1, (i + 1) * 100 / framePaths.length);
                }
            }
            ByteArrayOutputStream vp8x = new ByteArrayOutputStream();
            vp8x.write(0x12); // animation + alpha
            put24(vp8x, 0);
            put24(vp8x, width - 1);
            put24(vp8x, height - 1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write("WEBP".getBytes("US-ASCII"));
            writeChunk(body, "VP8X", vp8x.toByteArray());
            writeChunk(body, "ANIM", new byte[]{0, 0, 0, 0, 0, 0}); // transparent background, loop forever
            frames.writeTo(body);
            byte[] result = riff(body.toByteArray());
            if (callback != null) {
                callback.onFinished();
            }
            return result;
        } catch (Exception e) {
            Log.w(TAG, "WebPEncodeAnim failed", e);
            if (callback != null) {
                callback.onError(ERROR);
            }
            return null;
        }
    }

    /**
     * Writes each frame of a WebP, composed on its canvas as a player shows it, to
     * dstDir/frame_0000.webp, frame_0001.webp, ... A still WebP gives one frame. 0 on success.
     */
    public static int WebPDumpAnim(String srcPath, String dstDir, Callback callback) {
        if (callback != null) {
            callback.onStart();
        }
        try {
            List<Chunk> chunks = chunks(Files.readAllBytes(new File(srcPath).toPath()));
            List<Chunk> anmf = new ArrayList<>();
            Chunk vp8x = null;
            for (Chunk c : chunks) {
                if (c.is("ANMF")) {
                    anmf.add(c);
                } else if (c.is("VP8X")) {
                    vp8x = c;
                }
            }
            File dir = new File(dstDir);
            dir.mkdirs();
            if (anmf.isEmpty()) {
                Bitmap still = BitmapFactory.decodeFile(srcPath);
                if (still == null) {
                    throw new IOException("cannot decode " + srcPath);
                }
                save(still, new File(dir, name(0)));
                if (callback != null) {
                    callback.onProcess(1, 100);
                }
            } else {
                Bitmap canvasBitmap = Bitmap.createBitmap(get24(vp8x.data, 4) + 1, get24(vp8x.data, 7) + 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(canvasBitmap);
                Paint replace = new Paint();
                replace.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                Paint clear = new Paint();
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                for (int i = 0; i < anmf.size(); i++) {
                    byte[] d = anmf.get(i).data;
                    int x = get24(d, 0) * 2;
                    int y = get24(d, 3) * 2;
                    int w = get24(d, 6) + 1;
                    int h = get24(d, 9) + 1;
                    int flags = d[15];
                    Bitmap frame = decodeFrame(d, w, h);
                    canvas.drawBitmap(frame, x, y, (flags & 0x02) != 0 ? replace : null);
                    save(canvasBitmap, new File(dir, name(i)));
                    if ((flags & 0x01) != 0) {
                        canvas.drawRect(x, y, x + w, y + h, clear);
                    }
                    if (callback != null) {
                        callback.onProcess(i + 1, (i + 1) * 100 / anmf.size());
                    }
                }
            }
            if (callback != null) {
                callback.onFinished();
            }
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "WebPDumpAnim failed", e);
            if (callback != null) {
                callback.onError(ERROR);
            }
            return ERROR;
        }
    }

    /** Copies a WebP without its EXIF chunk. 0 on success. */
    public static int WebPTrimExif(String srcPath, String destPath) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write("WEBP".getBytes("US-ASCII"));
            for (Chunk c : chunks(Files.readAllBytes(new File(srcPath).toPath()))) {
                if (c.is("EXIF")) {
                    continue;
                }
                if (c.is("VP8X")) {
                    c.data[0] &= ~0x08; // no EXIF any more
                }
                writeChunk(body, c.fourcc, c.data);
            }
            try (FileOutputStream out = new FileOutputStream(destPath)) {
                out.write(riff(body.toByteArray()));
            }
            return 0;
        } catch (Exception e) {
            Log.w(TAG, "WebPTrimExif failed", e);
            return ERROR;
        }
    }

    private static final class Chunk {
        final String fourcc;
        final byte[] data;

        Chunk(String fourcc, byte[] data) {
            this.fourcc = fourcc;
            this.data = data;
        }

        boolean is(String name) {
            return fourcc.equals(name);
        }
    }

    /** The chunks of a RIFF WEBP file, or of an ANMF payload's frame data. */
    private static List<Chunk> chunks(byte[] file) throws IOException {
        if (file.length < 12 || !"RIFF".equals(new String(file, 0, 4, "US-ASCII")) || !"WEBP".equals(new String(file, 8, 4, "US-ASCII"))) {
            throw new IOException("not a WebP file");
        }
        return chunks(file, 12);
    }

    private static List<Chunk> chunks(byte[] buf, int pos) throws IOException {
        List<Chunk> list = new ArrayList<>();
        while (pos + 8 <= buf.length) {
            String fourcc = new String(buf, pos, 4, "US-ASCII");
            int size = (buf[pos + 4] & 0xff) | (buf[pos + 5] & 0xff) << 8 | (buf[pos + 6] & 0xff) << 16 | (buf[pos + 7] & 0xff) << 24;
            if (size < 0 || pos + 8 + size > buf.length) {
                throw new IOException("truncated chunk " + fourcc);
            }
            byte[] data = new byte[size];
            System.arraycopy(buf, pos + 8, data, 0, size);
            list.add(new Chunk(fourcc, data));
            pos += 8 + size + (size & 1);
        }
        return list;
    }

    /** One ANMF frame as a still WebP, decoded. */
    private static Bitmap decodeFrame(byte[] anmf, int w, int h) throws IOException {
        List<Chunk> parts = chunks(anmf, 16);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write("WEBP".getBytes("US-ASCII"));
        boolean alph = false;
        for (Chunk c : parts) {
            alph |= c.is("ALPH");
        }
        if (alph) {
            ByteArrayOutputStream vp8x = new ByteArrayOutputStream();
            vp8x.write(0x10);
            put24(vp8x, 0);
            put24(vp8x, w - 1);
            put24(vp8x, h - 1);
            writeChunk(body, "VP8X", vp8x.toByteArray());
        }
        for (Chunk c : parts) {
            writeChunk(body, c.fourcc, c.data);
        }
        byte[] still = riff(body.toByteArray());
        Bitmap frame = BitmapFactory.decodeByteArray(still, 0, still.length);
        if (frame == null) {
            throw new IOException("cannot decode frame");
        }
        return frame;
    }

    private static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSLESS : Bitmap.CompressFormat.WEBP, 100, out);
        }
    }

    private static Bitmap.CompressFormat lossy() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
    }

    private static String name(int index) {
        return String.format(Locale.US, "frame_%04d.webp", index);
    }

    private static byte[] riff(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('R');
        out.write('I');
        out.write('F');
        out.write('F');
        put32(out, body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void writeChunk(ByteArrayOutputStream out, String fourcc, byte[] data) throws IOException {
        out.write(fourcc.getBytes("US-ASCII"));
        put32(out, data.length);
        out.write(data);
        if ((data.length & 1) != 0) {
            out.write(0);
        }
    }

    private static void put24(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
    }

    private static void put32(ByteArrayOutputStream out, int v) {
        put24(out, v);
        out.write((v >> 24) & 0xff);
    }

    private static int get24(byte[] b, int pos) {
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16;
    }
}
