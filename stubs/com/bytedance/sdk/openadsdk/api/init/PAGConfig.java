// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api.init;

public class PAGConfig {
    final String appId;

    PAGConfig(String appId) {
        this.appId = appId;
    }

    public static class Builder {
        private String appId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * These three options are ignored here; build keeps only the app id.
         */
        public Builder debugLog(boolean debug) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public PAGConfig build() {
            return new PAGConfig(appId);
        }
    }
}
