/*
 * Pairing of a KeyValueStore with a name that can only be obtained through Builder, whose build
 * step demands a source.
 */
package app.storage;

public class SourceRef {
    private KeyValueStore source;
    private String name;

    public String getName() {
        return name;
    }

    public KeyValueStore getSource() {
        return source;
    }

    private SourceRef() {
    }

    public static class Builder {
        private String name;
        private KeyValueStore source;

        public Builder setSource(KeyValueStore source) {
            this.source = source;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        /**
         * The source is checked only when build is called, not in setSource; a null name is
         * accepted and stored as it is.
         */
        public SourceRef build() {
            SourceRef ref = new SourceRef();
            if (source == null) {
                throw new RuntimeException("source cannot be null");
            }
            ref.source = source;
            ref.name = name;

            return ref;
        }
    }
}
