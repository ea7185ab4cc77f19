package integrity;

import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;

import java.util.LinkedHashMap;
import java.util.Map;

import verify.TokenResult;

/**
 * Has the app's server decode and check a Play Integrity token (the decode-token call that
 * PlayIntegrityHostInterceptor routes); a success answer counts as PASS, anything else as FAIL.
 */
final class ServerVerifier {

    interface ResultCallback {
        void onResult(TokenResult result);
    }

    private ServerVerifier() {
    }

    static void verify(String scene, String packageName, String requestHash, String token, ResultCallback callback) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("scene", scene);
        body.put("packageName", packageName);
        body.put("requestHash", requestHash);
        body.put("token", token);
        HttpApiHelper.post("/play-integrity/decode-token", null, body, null, false, 0L, new com.bratelio.sticker.http.ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                callback.onResult(new TokenResult(TokenResult.Outcome.PASS, result.getCode(), result.getMsg()));
            }

            @Override
            public void onFailure(Result result) {
                callback.onResult(new TokenResult(TokenResult.Outcome.FAIL, result.getCode(), result.getMsg()));
            }
        });
    }
}
