// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry serves.
// Accounts live on this device only; signed out until the app or a test signs in.
package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The current user is kept in preferences, like the SDK keeps it. An account of a provider
 * (Google, Facebook) is known by the provider's account id: for Google the "sub" claim of the ID
 * token, for Facebook a hash of the access token. Signing in with it again gives the same uid.
 */
public class FirebaseAuth {
    private static final String TAG = "FirebaseAuth";
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final Context context;
    private final SharedPreferences prefs;
    private FirebaseUser currentUser;

    private FirebaseAuth(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
        String saved = prefs.getString("current_user", null);
        if (saved != null) {
            try {
                currentUser = FirebaseUser.fromJson(this, new JSONObject(saved));
            } catch (JSONException e) {
                Log.w(TAG, "Dropping unreadable saved user", e);
            }
        }
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null || !currentUser.isAnonymous()) {
            currentUser = new FirebaseUser(this, newUid(), true);
            save();
        }
        return result(currentUser);
    }

    /**
     * Completes at once and offline; a Google token is only decoded, never checked for signature,
     * expiry or audience as the Firebase server does for the SDK.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser.Provider account;
        try {
            account = account(credential);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        String key = "account:" + account.providerId + ":" + account.uid;
        String uid = prefs.getString(key, null);
        FirebaseUser user = new FirebaseUser(this, uid != null ? uid : newUid(), false);
        user.displayName = account.displayName;
        user.photoUrl = account.photoUrl;
        user.providers.add(account);
        currentUser = user;
        prefs.edit().putString(key, user.uid).apply();
        save();
        return result(user);
    }

    public synchronized void signOut() {
        currentUser = null;
        save();
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        FirebaseUser.Provider account;
        try {
            account = account(credential);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        if (user != currentUser) {
            return Tasks.forException(new IllegalStateException("This user is no longer signed in."));
        }
        for (FirebaseUser.Provider p : user.providers) {
            if (p.providerId.equals(account.providerId)) {
                return Tasks.forException(new IllegalStateException("User has already been linked to the given provider."));
            }
        }
        String key = "account:" + account.providerId + ":" + account.uid;
        String owner = prefs.getString(key, null);
        if (owner != null && !owner.equals(user.uid)) {
            // Errors here are plain IllegalStateExceptions, where the SDK fails with
            // FirebaseAuthException types such as FirebaseAuthUserCollisionException.
            return Tasks.forException(new IllegalStateException("This credential is already associated with a different user account."));
        }
        user.providers.add(account);
        user.anonymous = false;
        if (user.displayName == null) {
            user.displayName = account.displayName;
        }
        if (user.photoUrl == null) {
            user.photoUrl = account.photoUrl;
        }
        prefs.edit().putString(key, user.uid).apply();
        save();
        return result(user);
    }

    /**
     * Removes only the local provider-to-uid entries and signs out; unlike the SDK, it deletes no
     * server account and never asks for a recent sign-in.
     */
    synchronized Task<Void> delete(FirebaseUser user) {
        SharedPreferences.Editor editor = prefs.edit();
        for (FirebaseUser.Provider p : user.providers) {
            editor.remove("account:" + p.providerId + ":" + p.uid);
        }
        editor.apply();
        if (user == currentUser) {
            signOut();
        }
        return Tasks.forResult(null);
    }

    synchronized void save() {
        try {
            prefs.edit().putString("current_user", currentUser == null ? null : currentUser.toJson().toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "Could not save the user", e);
        }
    }

    /**
     * Uses the package name as project id; the SDK takes it from the app's Firebase options.
     */
    String projectId() {
        return context.getPackageName();
    }

    private static Task<AuthResult> result(FirebaseUser user) {
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    private static String newUid() {
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            sb.append(ALPHABET.charAt(rnd.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** The provider account a credential stands for. */
    private static FirebaseUser.Provider account(AuthCredential credential) throws JSONException, NoSuchAlgorithmException {
        if (GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)) {
            String[] parts = credential.token.split("\\.");
            if (parts.length < 2) {
                throw new IllegalArgumentException("The supplied auth credential is malformed.");
            }
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            return new FirebaseUser.Provider(credential.provider, claims.getString("sub"),
                    claims.optString("name", null), claims.optString("picture", null));
        }
        // Other credentials are keyed by a token hash, so a refreshed Facebook token gets a new
        // uid; the SDK keeps one uid per Facebook user.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(credential.token.getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            id.append(String.format("%02x", digest[i]));
        }
        return new FirebaseUser.Provider(credential.provider, id.toString(), null, null);
    }
}
