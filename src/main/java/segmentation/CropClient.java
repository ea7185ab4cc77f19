/*
 * Cuts the subjects out of a picture. The CropRequest's options are read once, in the constructor,
 * to decide whether the ML Kit segmenter returns a bitmap for each subject. cropImage runs the
 * segmenter on the image's bitmap at its rotation. It wraps each subject's bitmap in a CropSubject
 * and returns them in a CropResult through a Task. close releases the segmenter, so the client can
 * be reused for many crops until it is closed.
 */
package segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.subject.Subject;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter;
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions;

import java.util.ArrayList;
import java.util.List;

import app.vision.BitmapImage;

/**
 * AI subject crop: cuts the subjects out of a picture with ML Kit subject segmentation and hands
 * them back as CropSubjects through a Task.
 */
public class CropClient {
    private final SubjectSegmenter segmenter;

    private CropClient(CropRequest request) {
        SubjectSegmenterOptions.Builder builder = new SubjectSegmenterOptions.Builder();
        // Per-subject bitmaps need multiple-subject mode with subject bitmaps enabled. When the
        // option is off, the builder asks for neither.
        if (request.getOptions().hasSubjectBitmaps()) {
            builder.enableMultipleSubjects(new SubjectSegmenterOptions.SubjectResultOptions.Builder()
                    .enableSubjectBitmap()
                    .build());
        }
        segmenter = SubjectSegmentation.getClient(builder.build());
    }

    public static CropClient getClient(CropRequest request) {
        return new CropClient(request);
    }

    public static CropClient create(CropRequest request) {
        return getClient(request);
    }

    public Task<CropResult> cropImage(BitmapImage image) {
        return segmenter.process(InputImage.fromBitmap(image.getBitmap(), image.getRotation()))
                .continueWith(task -> {
                    List<CropSubject> subjects = new ArrayList<>();
                    // continueWith runs after either success or failure. On failure getResult
                    // throws, so the returned Task fails rather than giving an empty CropResult.
                    for (Subject subject : task.getResult().getSubjects()) {
                        subjects.add(new CropSubject(subject.getBitmap()));
                    }
                    return new CropResult(subjects);
                });
    }

    public Task<CropResult> crop(BitmapImage image) {
        return cropImage(image);
    }

    public void close() {
        segmenter.close();
    }
}
