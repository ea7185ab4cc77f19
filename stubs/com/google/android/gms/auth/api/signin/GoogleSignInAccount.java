// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which no registry serves.
// Signed out: the sign-in intent opens nothing here; whoever answers it (a test) returns the account as
// result extras "id", "email", "displayName", "photoUrl".
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
