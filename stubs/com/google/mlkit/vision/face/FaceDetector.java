// Stand-in for ML Kit's FaceDetector (com.google.mlkit:face-detection is not served, no on-device
// model here). It finds faces with the platform's android.media.FaceDetector (eye pairs in an
// RGB_565 copy of the picture) and keeps those at least minFaceSize of the picture's width wide,
// a face taken as twice its eye distance. No contours or landmarks: only the faces found.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FaceDetector {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final int MAX_FACES = 5;
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        return Tasks.call(EXECUTOR, () -> detect(image.getBitmapInternal(), image.getRotationDegrees()));
    }

    public void close() {
    }

    private List<Face> detect(Bitmap source, int rotationDegrees) {
        Matrix upright = new Matrix();
        upright.postRotate(rotationDegrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), upright, false);
        // android.media.FaceDetector needs an even width and an RGB_565 picture.
        int width = rotated.getWidth() & ~1;
        Bitmap rgb565 = Bitmap.createBitmap(width, rotated.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(rgb565).drawBitmap(rotated, 0, 0, null);
        android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[MAX_FACES];
        int count = new android.media.FaceDetector(width, rgb565.getHeight(), MAX_FACES).findFaces(rgb565, found);
        List<Face> faces = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (found[i].eyesDistance() * 2 >= options.minFaceSize * width) {
                faces.add(new Face());
            }
        }
        return faces;
    }
}
