// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

import android.text.TextUtils;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (TextUtils.isEmpty(idToken) && TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER_ID, TextUtils.isEmpty(idToken) ? accessToken : idToken);
    }
}
