/*
 * Requests Play Integrity tokens and then has a server check them, reporting each step to
 * analytics and logs. A request first checks the remote config and creates the
 * StandardIntegrityManager once. It then prepares a token provider, which is cached and reused,
 * asks it for a token bound to a request hash, and on success passes the token to ServerVerifier.
 * Task callbacks run on one background executor, and results reach an optional listener on the
 * main thread. autoRequestIfNeeded is the public entry point and is gated by config, rollout
 * bucket and an earlier-start mark.
 */
package integrity;

import static integrity.PlayIntegrityLog.logError;
import static integrity.PlayIntegrityLog.logInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.StandardIntegrityException;
import com.google.android.play.core.integrity.StandardIntegrityManager;
import com.bratelio.sticker.play_integrity_api.internal.PlayIntegrityConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import superman.SuperManConfig;

import verify.IntegrityListener;
import verify.IntegrityResult;
import verify.TokenResult;

public final class PlayIntegrityClient {
    private final Context context;
    private final RolloutStore rolloutStore;
    private final PlayIntegrityAnalytics analytics;
    /**
     * A single thread on which every prepare and token task callback runs, so those callbacks
     * never overlap each other.
     */
    private final ExecutorService executor;
    /**
     * Posts listener callbacks to the main looper so listeners are called on the UI thread.
     */
    private final Handler mainHandler;

    /**
     * Created lazily by ensureIntegrityManager and then kept for the life of this client.
     */
    private volatile StandardIntegrityManager integrityManager;
    /**
     * Cached after the first successful prepare and reused by later requests. It is written from
     * executor callbacks and read on the calling thread, hence volatile.
     */
    private volatile StandardIntegrityManager.StandardIntegrityTokenProvider tokenProvider;

    public PlayIntegrityClient(Context context) {
        this.context = context;
        this.rolloutStore = new RolloutStore(context);
        this.analytics = new PlayIntegrityAnalytics();
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The gates run in order: the enabled flag and an earlier start, then rollout assignment, then
     * config readiness. Passing all of them calls request with no hash and no listener, so the
     * outcome goes only to analytics and logs.
     */
    public void autoRequestIfNeeded(String scene) {
        PlayIntegrityConfig config = PlayIntegrityConfig.load();
        boolean startedRequest = rolloutStore.hasStartedRequest();
        if (!config.isEnabledFlag() || startedRequest) {
            logInfo("autoRequestIfNeeded: skip scene=" + scene + "; enabled=" + config.isEnabledFlag() + "; hasStartedRequest=" + startedRequest);
            return;
        }
        // The bucket comes from RolloutStore; the config decides whether that bucket is in the
        // rollout.
        boolean assignedToRollout = config.isInRollout(rolloutStore.rolloutBucket());
        if (!assignedToRollout) {
            logInfo("autoRequestIfNeeded: policy blocked scene=" + scene + "; assignedToRollout=" + assignedToRollout);
            return;
        }
        if (!config.isReady()) {
            logInfo("autoRequestIfNeeded: environment blocked scene=" + scene + "; ready=" + config.isReady());
            return;
        }
        logInfo("autoRequestIfNeeded: request scene=" + scene);
        request(scene, null, null);
    }

    /**
     * Each early exit posts a result to the listener but logs no analytics event. Only a request
     * that gets past them is marked started and logged.
     */
    private void request(String scene, String requestHash, IntegrityListener listener) {
        PlayIntegrityConfig config = PlayIntegrityConfig.load();
        logInfo("request: start scene=" + scene + "; hasRequestHash=" + !TextUtils.isEmpty(requestHash));
        if (!config.isEnabledFlag()) {
            logInfo("request: disabled scene=" + scene);
            postResult(listener, disabledResult());
            return;
        }
        if (!config.isReady()) {
            logInfo("request: config missing scene=" + scene);
            postResult(listener, unavailableResult(IntegrityResult.Reason.CONFIG_MISSING, 0));
            return;
        }
        if (!ensureIntegrityManager()) {
            logInfo("request: integrity manager unavailable scene=" + scene);
            postResult(listener, unavailableResult(IntegrityResult.Reason.PLAY_UNAVAILABLE, 0));
            return;
        }

        // The started mark is set before any token exists, so a later failure still counts as
        // started for autoRequestIfNeeded.
        rolloutStore.markRequestStarted();
        analytics.logRequestStart(scene);
        // When requestHash is empty, a hash is derived from the current time and the scene.
        prepareThenRequest(config, scene, resolveRequestHash(scene, requestHash), listener);
    }

    /**
     * Reuses the cached provider when there is one. Otherwise it prepares a provider for the
     * configured cloud project number, caches it on success and continues with the token request
     * on the executor. A prepare failure is classified and reported as a FAIL or UNAVAILABLE
     * result.
     */
    private void prepareThenRequest(PlayIntegrityConfig config, String scene, String requestHash, IntegrityListener listener) {
        StandardIntegrityManager.StandardIntegrityTokenProvider provider = tokenProvider;
        if (provider != null) {
            logInfo("prepareThenRequest: reuse token provider scene=" + scene);
            requestToken(provider, scene, requestHash, listener);
            return;
        }

        StandardIntegrityManager manager = integrityManager;
        // ensureIntegrityManager has set this in the normal path; reaching here without it still
        // yields PLAY_UNAVAILABLE, and this case is also reported to analytics.
        if (manager == null) {
            logInfo("prepareThenRequest: manager missing scene=" + scene);
            IntegrityResult result = unavailableResult(IntegrityResult.Reason.PLAY_UNAVAILABLE, 0);
            analytics.logRequestResult(scene, result);
            postResult(listener, result);
            return;
        }

        logInfo("prepareThenRequest: prepare provider scene=" + scene + "; cloudProjectReady=" + (config.getProjectNumber() > 0));
        manager.prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                        .setCloudProjectNumber(config.getProjectNumber())
                        .build()
        ).addOnSuccessListener(executor, new OnSuccessListener<StandardIntegrityManager.StandardIntegrityTokenProvider>() {
            @Override
            public void onSuccess(StandardIntegrityManager.StandardIntegrityTokenProvider standardTokenProvider) {
                // Stored before the token request, so later calls skip the prepare step even if
                // this request fails.
                tokenProvider = standardTokenProvider;
                logInfo("prepareThenRequest: prepare success scene=" + scene);
                requestToken(standardTokenProvider, scene, requestHash, listener);
            }
        }).addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errorCode = getErrorCode(e);
                IntegrityResult.Reason reason = classifyError(e);
                logError("prepareThenRequest: prepare failed scene=" + scene + "; reason=" + reason + "; errorCode=" + errorCode, e);
                IntegrityResult result = buildFailureResult(reason, errorCode);
                analytics.logRequestResult(scene, result);
                postResult(listener, result);
            }
        });
    }

    private void requestToken(
            StandardIntegrityManager.StandardIntegrityTokenProvider provider,
            String scene,
            String requestHash,
            IntegrityListener listener
    ) {
        logInfo("requestToken: start scene=" + scene + "; requestHashLength=" + (requestHash == null ? 0 : requestHash.length()));
        provider.request(
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                        .setRequestHash(requestHash)
                        .build()
        ).addOnSuccessListener(executor, new OnSuccessListener<StandardIntegrityManager.StandardIntegrityToken>() {
            @Override
            public void onSuccess(StandardIntegrityManager.StandardIntegrityToken response) {
                // A null response is treated like an empty token: the result is FAIL with
                // TOKEN_MISSING, and no server check follows.
                String token = response == null ? null : response.token();
                if (TextUtils.isEmpty(token)) {
                    logInfo("requestToken: token missing scene=" + scene);
                    IntegrityResult result = new IntegrityResult(
                            IntegrityResult.Status.FAIL,
                            IntegrityResult.Reason.TOKEN_MISSING,
                            null,
                            0
                    );
                    analytics.logRequestResult(scene, result);
                    postResult(listener, result);
                    return;
                }
                logInfo("requestToken: success scene=" + scene);
                IntegrityResult result = new IntegrityResult(
                        IntegrityResult.Status.PASS,
                        IntegrityResult.Reason.SUCCESS,
                        token,
                        0
                );
                // The PASS result is logged and posted before the server check starts, so the
                // listener hears of the token first and of the server result separately.
                analytics.logRequestResult(scene, result);
                postResult(listener, result);
                requestServerCheck(scene, requestHash, token, listener);
            }
        }).addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                int errorCode = getErrorCode(e);
                // Drop the cached provider so the next request prepares a new one
                if (errorCode == -19) {
                    tokenProvider = null;
                }
                // Every failure, whether or not it cleared the provider, is classified and
                // reported in the same way.
                IntegrityResult.Reason reason = classifyError(e);
                logError("requestToken: failed scene=" + scene + "; reason=" + reason + "; errorCode=" + errorCode, e);
                IntegrityResult result = buildFailureResult(reason, errorCode);
                analytics.logRequestResult(scene, result);
                postResult(listener, result);
            }
        });
    }

    /**
     * When the SuperManConfig flag superman_skip_play_request_api is true, ServerVerifier is
     * bypassed and a PASS with code 200 is logged and posted instead. A null or false flag takes
     * the server path, which sends the scene (null becomes ""), package name, request hash and
     * token.
     */
    private void requestServerCheck(String scene, String requestHash, String token, IntegrityListener listener) {
        if (Boolean.TRUE.equals(SuperManConfig.providerBoolean("superman_skip_play_request_api"))) {
            TokenResult tokenResult = new TokenResult(TokenResult.Outcome.PASS, 200, "skip server verify by superman");
            logInfo("requestServerCheck: skip by superman; scene=" + scene
                    + "; packageName=" + context.getPackageName()
                    + "; requestHash=" + requestHash
                    + "; tokenLength=" + (token == null ? 0 : token.length()));
            analytics.logServerResult(scene, tokenResult);
            postServerResult(listener, tokenResult);
            return;
        }
        ServerVerifier.verify(scene == null ? "" : scene, context.getPackageName(), requestHash, token, new ServerVerifier.ResultCallback() {
            @Override
            public void onResult(TokenResult tokenResult) {
                logInfo("requestServerCheck: result scene=" + scene + "; status=" + tokenResult.getResult() + "; code=" + tokenResult.getCode());
                analytics.logServerResult(scene, tokenResult);
                postServerResult(null, tokenResult);
            }
        });
    }

    /**
     * Returns true when a manager is already cached or is created now. Any throwable from
     * IntegrityManagerFactory is caught and logged, so a creation failure makes request report
     * PLAY_UNAVAILABLE instead of throwing.
     */
    private boolean ensureIntegrityManager() {
        StandardIntegrityManager manager = integrityManager;
        if (manager != null) {
            logInfo("ensureIntegrityManager: reuse");
            return true;
        }
        try {
            integrityManager = IntegrityManagerFactory.createStandard(context);
            boolean created = integrityManager != null;
            logInfo("ensureIntegrityManager: create=" + created);
            return created;
        } catch (Throwable throwable) {
            logError("ensureIntegrityManager: create failed", throwable);
            return false;
        }
    }

    /**
     * A null listener drops the result; callers that need analytics have already logged it.
     */
    private void postResult(final IntegrityListener listener, final IntegrityResult result) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private void postServerResult(final IntegrityListener listener, final TokenResult tokenResult) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onServerResult(tokenResult);
            }
        });
    }

    private IntegrityResult disabledResult() {
        return new IntegrityResult(IntegrityResult.Status.DISABLED, null, null, 0);
    }

    private IntegrityResult unavailableResult(IntegrityResult.Reason reason, int code) {
        return new IntegrityResult(IntegrityResult.Status.UNAVAILABLE, reason, null, code);
    }

    /**
     * PLAY_UNAVAILABLE and CONFIG_MISSING map to UNAVAILABLE, and any other reason to FAIL. For
     * example, code -16 gives CONFIG_MISSING and then UNAVAILABLE, while code -3 gives
     * REQUEST_FAILED and then FAIL.
     */
    private IntegrityResult buildFailureResult(IntegrityResult.Reason reason, int code) {
        IntegrityResult.Status status = reason == IntegrityResult.Reason.PLAY_UNAVAILABLE
                || reason == IntegrityResult.Reason.CONFIG_MISSING
                ? IntegrityResult.Status.UNAVAILABLE
                : IntegrityResult.Status.FAIL;
        return new IntegrityResult(status, reason, null, code);
    }

    /**
     * Groups StandardIntegrityException codes: -16 maps to CONFIG_MISSING; -15, -14, -6, -5, -2
     * and -1 map to PLAY_UNAVAILABLE; any other code maps to REQUEST_FAILED.
     */
    private IntegrityResult.Reason classifyError(Exception exception) {
        int errorCode = getErrorCode(exception);
        if (errorCode == -16) {
            return IntegrityResult.Reason.CONFIG_MISSING;
        }
        if (errorCode == -15 || errorCode == -14) {
            return IntegrityResult.Reason.PLAY_UNAVAILABLE;
        }
        if (errorCode == -6 || errorCode == -5 || errorCode == -2 || errorCode == -1) {
            return IntegrityResult.Reason.PLAY_UNAVAILABLE;
        }
        return IntegrityResult.Reason.REQUEST_FAILED;
    }

    /**
     * Exceptions of other types yield 0, which classifyError maps to REQUEST_FAILED.
     */
    private int getErrorCode(Exception exception) {
        if (exception instanceof StandardIntegrityException) {
            return ((StandardIntegrityException) exception).getErrorCode();
        }
        return 0;
    }

    /**
     * A caller-supplied hash passes through unchanged. Otherwise the nonce is the current time in
     * milliseconds plus the scene's hashCode, with a null scene adding 0.
     */
    private String resolveRequestHash(String scene, String requestHash) {
        if (!TextUtils.isEmpty(requestHash)) {
            return requestHash;
        }
        long nonceSource = System.currentTimeMillis() + (scene == null ? 0 : scene.hashCode());
        return hashRequest(nonceSource);
    }

    /**
     * Takes SHA-256 over "package|versionCode|nonce" in UTF-8 and encodes it as URL-safe Base64
     * with no padding or line breaks, so 32 bytes give a 43-character string. If SHA-256 is
     * unavailable, the nonce's decimal digits are used instead.
     */
    private String hashRequest(long nonce) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(buildRequestHashSource(nonce).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException exception) {
            return String.valueOf(nonce);
        }
    }

    private String buildRequestHashSource(long nonce) {
        return context.getPackageName() + '|' + getVersionCode() + '|' + nonce;
    }

    /**
     * Uses getLongVersionCode on API 28 and above and the int versionCode field below that; a
     * package that cannot be found gives 0.
     */
    private long getVersionCode() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            return 0L;
        }
    }
}
