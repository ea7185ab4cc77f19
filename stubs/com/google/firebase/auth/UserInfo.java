// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();
}
