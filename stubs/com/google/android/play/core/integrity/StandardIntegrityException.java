// Stand-in for Play Integrity (com.google.android.play:integrity), which no registry serves. It answers as
// for a failure-free device: the token is the verdict itself (base64url JSON in the decoded-payload format).
package com.google.android.play.core.integrity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

public class StandardIntegrityException extends ApiException {
    /** StandardIntegrityErrorCode.CLOUD_PROJECT_NUMBER_IS_INVALID */
    static final int CLOUD_PROJECT_NUMBER_IS_INVALID = -16;

    StandardIntegrityException(int errorCode, String message) {
        super(new Status(errorCode, "Standard Integrity API error (" + errorCode + "): " + message));
    }

    public int getErrorCode() {
        return getStatusCode();
    }
}
