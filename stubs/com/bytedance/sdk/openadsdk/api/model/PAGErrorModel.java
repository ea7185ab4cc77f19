// Stand-in for the Pangle SDK (com.bytedance.sdk.openadsdk), which no registry serves: ads answer no fill.
package com.bytedance.sdk.openadsdk.api.model;

public class PAGErrorModel {
    private final int errorCode;
    private final String errorMessage;

    public PAGErrorModel(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
