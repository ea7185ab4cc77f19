// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth), which no registry serves.
// Signed out: the sign-in intent opens nothing here; whoever answers it (a test) returns the account as
// result extras "id", "email", "displayName", "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * The account the sign-in activity returned, with an unsigned ID token carrying its claims
     * (sub, email, name, picture); a result without an account is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(email)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in cancelled")));
        }
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("iss", "https://accounts.google.com")
                    .putOpt("aud", data.getStringExtra("serverClientId"))
                    .put("sub", TextUtils.isEmpty(id) ? email : id)
                    .putOpt("email", email)
                    .putOpt("name", data.getStringExtra("displayName"))
                    .putOpt("picture", data.getStringExtra("photoUrl"))
                    .put("iat", now)
                    .put("exp", now + 3600);
            String token = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
            return Tasks.forResult(new GoogleSignInAccount(token));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
