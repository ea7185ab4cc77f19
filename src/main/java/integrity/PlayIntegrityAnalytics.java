/*
 * Logs three Play Integrity events through Analytics, each with a parameter map built from a scene
 * plus the optional fields of an integrity or server result. Null fields are left out of the map.
 * Enum values are logged as lower-case names and numeric codes as strings. The scene and the
 * server message are cut to 100 characters.
 */
package integrity;

import android.text.TextUtils;

import app.analytics2.Analytics;

import verify.IntegrityResult;
import verify.TokenResult;

import java.util.HashMap;

public final class PlayIntegrityAnalytics {
    public void logRequestStart(String scene) {
        // The start event carries only the scene key, since every result field is passed as null.
        Analytics.logEvent("PI_Request_Start", buildResultParams(scene, null, null, null));
    }

    public void logRequestResult(String scene, IntegrityResult result) {
        Analytics.logEvent(
                "PI_Request_Result",
                buildResultParams(scene, result.getStatus(), result.getReason(), result.getCode())
        );
    }

    public void logServerResult(String scene, TokenResult tokenResult) {
        Analytics.logEvent(
                "PI_Server_Result",
                buildServerParams(scene, tokenResult.getResult(), tokenResult.getCode(), tokenResult.getMessage())
        );
    }

    private HashMap buildResultParams(
            String scene,
            IntegrityResult.Status status,
            IntegrityResult.Reason reason,
            Integer code
    ) {
        HashMap params = buildBaseParams(scene);
        if (status != null) {
            // For example, Status PASS is logged as "pass" under the result key.
            params.put("result", status.name().toLowerCase());
        }
        if (reason != null) {
            params.put("reason", reason.name().toLowerCase());
        }
        if (code != null) {
            params.put("error_code", String.valueOf(code));
        }
        return params;
    }

    private HashMap buildServerParams(
            String scene,
            TokenResult.Outcome outcome,
            Integer code,
            String message
    ) {
        HashMap params = buildBaseParams(scene);
        if (outcome != null) {
            params.put("result", outcome.name().toLowerCase());
        }
        if (code != null) {
            params.put("error_code", String.valueOf(code));
        }
        if (!TextUtils.isEmpty(message)) {
            // The server message goes through the same 100-character cut as the scene; a null or
            // empty message adds no key.
            params.put("message", truncateScene(message));
        }
        return params;
    }

    private HashMap buildBaseParams(String scene) {
        HashMap params = new HashMap();
        params.put("scene", truncateScene(scene));
        return params;
    }

    private String truncateScene(String scene) {
        // A null or empty scene becomes an empty string, so the scene key is always present; a
        // 150-character scene keeps its first 100 characters.
        if (scene == null || scene.length() == 0) {
            return "";
        }
        return scene.length() > 100 ? scene.substring(0, 100) : scene;
    }
}
