// Stand-in for ML Kit's SubjectSegmentation entry point (not served).
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmentation {
    public static SubjectSegmenter getClient(SubjectSegmenterOptions options) {
        return new SubjectSegmenter();
    }
}
