// Stand-in for ML Kit's SubjectSegmenter (not served, no on-device model here). It finds the
// subject with plain pixel arithmetic: an image with a transparent border keeps its opaque pixels;
// otherwise the background is the average colour of the border and the subject is every pixel far
// enough from it. The subject is returned cropped to its bounds with the rest transparent; an image
// with no such pixels gives no subjects.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SubjectSegmenter {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int COLOR_DISTANCE = 60;

    SubjectSegmenter() {
    }

    public Task<SubjectSegmentationResult> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> segment(image.getBitmapInternal()));
    }

    public void close() {
    }

    static SubjectSegmentationResult segment(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);

        long r = 0, g = 0, b = 0, transparent = 0, n = 0;
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if (x != 0 && y != 0 && x != w - 1 && y != h - 1) continue;
            int c = px[i];
            if (Color.alpha(c) < 128) transparent++;
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
            n++;
        }
        boolean byAlpha = transparent * 2 > n;
        int br = (int) (r / n), bg = (int) (g / n), bb = (int) (b / n);

        int left = w, top = h, right = -1, bottom = -1;
        boolean[] keep = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            boolean subject;
            if (byAlpha) {
                subject = Color.alpha(c) >= 128;
            } else {
                int d = Math.abs(Color.red(c) - br) + Math.abs(Color.green(c) - bg) + Math.abs(Color.blue(c) - bb);
                subject = d > COLOR_DISTANCE && Color.alpha(c) >= 128;
            }
            if (subject) {
                keep[i] = true;
                int x = i % w, y = i / w;
                left = Math.min(left, x);
                top = Math.min(top, y);
                right = Math.max(right, x);
                bottom = Math.max(bottom, y);
            }
        }
        List<Subject> subjects = new ArrayList<>();
        if (right >= left && bottom >= top) {
            int sw = right - left + 1, sh = bottom - top + 1;
            int[] out = new int[sw * sh];
            for (int y = 0; y < sh; y++) {
                for (int x = 0; x < sw; x++) {
                    int i = (y + top) * w + (x + left);
                    out[y * sw + x] = keep[i] ? px[i] : Color.TRANSPARENT;
                }
            }
            subjects.add(new Subject(Bitmap.createBitmap(out, sw, sh, Bitmap.Config.ARGB_8888), left, top));
        }
        return new SubjectSegmentationResult(subjects);
    }
}
