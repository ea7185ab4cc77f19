/*
 * Carries the crop options into CropClient's constructor. CropRequest.Builder starts from Options
 * built withDefaults, so a request built without setOptions asks for subject bitmaps, and
 * setOptions replaces them.
 */
package segmentation;

/** What a CropClient is asked for: its Options (subject bitmaps of every subject). */
public class CropRequest {
    private final Options options;

    private CropRequest(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return options;
    }

    public static class Builder {
        private Options options = new Options.Builder().withDefaults().build();

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public CropRequest build() {
            return new CropRequest(options);
        }
    }

    public static class Options {
        /**
         * Read once by CropClient's constructor to choose the segmenter's options.
         */
        private final boolean subjectBitmaps;

        private Options(boolean subjectBitmaps) {
            this.subjectBitmaps = subjectBitmaps;
        }

        public boolean hasSubjectBitmaps() {
            return subjectBitmaps;
        }

        public static class Builder {
            /**
             * Stays false unless withDefaults is called, so a plain new Options.Builder().build()
             * asks for no subject bitmaps.
             */
            private boolean subjectBitmaps;

            /** The defaults: a bitmap for every subject found. */
            public Builder withDefaults() {
                subjectBitmaps = true;
                return this;
            }

            public Options build() {
                return new Options(subjectBitmaps);
            }
        }
    }
}
