// Stand-in for Play Integrity (com.google.android.play:integrity), which no registry serves. It answers as
// for a failure-free device: the token is the verdict itself (base64url JSON in the decoded-payload format).
package com.google.android.play.core.integrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class StandardIntegrityManager {
    public static class PrepareIntegrityTokenRequest {
        final long cloudProjectNumber;

        PrepareIntegrityTokenRequest(long cloudProjectNumber) {
            this.cloudProjectNumber = cloudProjectNumber;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private long cloudProjectNumber;

            public Builder setCloudProjectNumber(long cloudProjectNumber) {
                this.cloudProjectNumber = cloudProjectNumber;
                return this;
            }

            public PrepareIntegrityTokenRequest build() {
                return new PrepareIntegrityTokenRequest(cloudProjectNumber);
            }
        }
    }

    public static class StandardIntegrityTokenRequest {
        final String requestHash;

        StandardIntegrityTokenRequest(String requestHash) {
            this.requestHash = requestHash;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            private String requestHash;

            public Builder setRequestHash(String requestHash) {
                this.requestHash = requestHash;
                return this;
            }

            public StandardIntegrityTokenRequest build() {
                return new StandardIntegrityTokenRequest(requestHash);
            }
        }
    }

    public static class StandardIntegrityToken {
        private final String token;

        StandardIntegrityToken(String token) {
            this.token = token;
        }

        public String token() {
            return token;
        }
    }

    public interface StandardIntegrityTokenProvider {
        Task<StandardIntegrityToken> request(StandardIntegrityTokenRequest request);
    }

    private final Context context;

    StandardIntegrityManager(Context context) {
        this.context = context;
    }

    public Task<StandardIntegrityTokenProvider> prepareIntegrityToken(PrepareIntegrityTokenRequest request) {
        if (request.cloudProjectNumber <= 0) {
            return Tasks.forException(new StandardIntegrityException(StandardIntegrityException.CLOUD_PROJECT_NUMBER_IS_INVALID,
                    "The provided cloud project number is invalid."));
        }
        StandardIntegrityTokenProvider provider = tokenRequest -> {
            try {
                return Tasks.forResult(new StandardIntegrityToken(verdict(tokenRequest.requestHash)));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        };
        return Tasks.forResult(provider);
    }

    /** The verdict a genuine app on a genuine, licensed device gets. */
    private String verdict(String requestHash) throws JSONException {
        String pkg = context.getPackageName();
        JSONObject payload = new JSONObject()
                .put("requestDetails", new JSONObject()
                        .put("requestPackageName", pkg)
                        .putOpt("requestHash", requestHash)
                        .put("timestampMillis", String.valueOf(System.currentTimeMillis())))
                .put("appIntegrity", new JSONObject()
                        .put("appRecognitionVerdict", "PLAY_RECOGNIZED")
                        .put("packageName", pkg))
                .put("deviceIntegrity", new JSONObject()
                        .put("deviceRecognitionVerdict", new JSONArray().put("MEETS_DEVICE_INTEGRITY")))
                .put("accountDetails", new JSONObject()
                        .put("appLicensingVerdict", "LICENSED"));
        return Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
