// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

import android.text.TextUtils;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential(PROVIDER_ID, accessToken);
    }
}
