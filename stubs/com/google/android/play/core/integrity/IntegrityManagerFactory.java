// Stand-in for Play Integrity (com.google.android.play:integrity), which no registry serves. It answers as
// for a failure-free device: the token is the verdict itself (base64url JSON in the decoded-payload format).
package com.google.android.play.core.integrity;

import android.content.Context;

public class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static StandardIntegrityManager createStandard(Context context) {
        return new StandardIntegrityManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
