// Stand-in for ML Kit's SubjectSegmentationResult (not served).
package com.google.mlkit.vision.segmentation.subject;

import java.util.List;

/**
 * Holds subjects only; ML Kit's foreground bitmap and mask are absent.
 */
public class SubjectSegmentationResult {
    private final List<Subject> subjects;

    SubjectSegmentationResult(List<Subject> subjects) {
        this.subjects = subjects;
    }

    public List<Subject> getSubjects() {
        return subjects;
    }
}
