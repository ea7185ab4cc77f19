// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
