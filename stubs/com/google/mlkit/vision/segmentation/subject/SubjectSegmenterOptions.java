// Stand-in for ML Kit's SubjectSegmenterOptions (not served): which results to produce.
package com.google.mlkit.vision.segmentation.subject;

public class SubjectSegmenterOptions {

    private SubjectSegmenterOptions() {
    }

    public static class SubjectResultOptions {
        private SubjectResultOptions() {
        }

        public static class Builder {
            public Builder enableSubjectBitmap() {
                return this;
            }

            public SubjectResultOptions build() {
                return new SubjectResultOptions();
            }
        }
    }

    public static class Builder {
        /**
         * Records nothing, unlike ML Kit; no option reaches the segmenter here.
         */
        public Builder enableMultipleSubjects(SubjectResultOptions options) {
            return this;
        }

        public SubjectSegmenterOptions build() {
            return new SubjectSegmenterOptions();
        }
    }
}
