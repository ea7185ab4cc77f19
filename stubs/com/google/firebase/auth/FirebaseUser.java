// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    /** One linked sign-in provider: its id, the account's id there, and the profile it gave. */
    static final class Provider implements UserInfo {
        final String providerId;
        final String uid;
        final String displayName;
        final String photoUrl;

        Provider(String providerId, String uid, String displayName, String photoUrl) {
            this.providerId = providerId;
            this.uid = uid;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl == null ? null : Uri.parse(photoUrl);
        }
    }

    private final FirebaseAuth auth;
    final String uid;
    boolean anonymous;
    String displayName;
    String photoUrl;
    final List<Provider> providers = new ArrayList<>();
    private String idToken;
    private long idTokenExpiry;

    FirebaseUser(FirebaseAuth auth, String uid, boolean anonymous) {
        this.auth = auth;
        this.uid = uid;
        this.anonymous = anonymous;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** The "firebase" entry first, then one entry per linked provider. */
    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(new Provider("firebase", uid, displayName, photoUrl));
        data.addAll(providers);
        return data;
    }

    /** An unsigned JWT with Firebase ID-token claims, valid for an hour and reused until then. */
    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        long now = System.currentTimeMillis() / 1000;
        if (forceRefresh || idToken == null || now >= idTokenExpiry - 300) {
            try {
                JSONObject claims = new JSONObject()
                        .put("iss", "https://securetoken.google.com/" + auth.projectId())
                        .put("aud", auth.projectId())
                        .put("user_id", uid)
                        .put("sub", uid)
                        .put("iat", now)
                        .put("exp", now + 3600)
                        .put("firebase", new JSONObject().put("sign_in_provider",
                                anonymous || providers.isEmpty() ? "anonymous" : providers.get(providers.size() - 1).providerId));
                // Signed with alg none and an empty signature, so any server that verifies
                // Firebase ID tokens rejects it, unlike the Google-signed token the SDK returns.
                idToken = part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + ".";
                idTokenExpiry = now + 3600;
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // Applied and saved on this device only; the returned task is already complete, while the
        // SDK waits on the server.
        synchronized (auth) {
            if (request.displayName != null) {
                displayName = request.displayName;
            }
            if (request.photoUri != null) {
                photoUrl = request.photoUri.toString();
            }
            auth.save();
        }
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }

    public Task<Void> delete() {
        return auth.delete(this);
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    JSONObject toJson() throws JSONException {
        JSONArray list = new JSONArray();
        for (Provider p : providers) {
            list.put(new JSONObject().put("providerId", p.providerId).put("uid", p.uid)
                    .putOpt("displayName", p.displayName).putOpt("photoUrl", p.photoUrl));
        }
        return new JSONObject().put("uid", uid).put("anonymous", anonymous)
                .putOpt("displayName", displayName).putOpt("photoUrl", photoUrl).put("providers", list);
    }

    static FirebaseUser fromJson(FirebaseAuth auth, JSONObject json) throws JSONException {
        FirebaseUser user = new FirebaseUser(auth, json.getString("uid"), json.getBoolean("anonymous"));
        user.displayName = json.optString("displayName", null);
        user.photoUrl = json.optString("photoUrl", null);
        JSONArray list = json.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            user.providers.add(new Provider(p.getString("providerId"), p.getString("uid"),
                    p.optString("displayName", null), p.optString("photoUrl", null)));
        }
        return user;
    }
}
