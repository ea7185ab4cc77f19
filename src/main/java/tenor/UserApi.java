/*
 * Syncs the current user's profile to the server and wraps the other user endpoints: fetch,
 * follow, unfollow and erase. registUserWithCallback decides on a background task whether a sync
 * is due. It guards overlap with the static syncing flag, then passes the pushCallback from
 * PushApi.runExclusive through syncUserInfo into executeSyncUserInfoRequest. That method builds
 * the request map and sends a PUT or a POST, and its callbacks update the preference store and
 * UserCenter. The preference keys key_user_existed, user_synced, synced_device_id and sync_user_id
 * carry state between calls, and handleUserInfoRequest hands a similar sync to UserInfoTask.
 */
package tenor;

import app.listener.ResultListener;

import app.push3.PushApi;
import app.push3.PushEvent;

import app.sticker.UserPushStateManager;

import app.flavor.FlavorFlags;

import app.storage.PreferenceStore;

import app.analytics2.Analytics;

import app.sticker5.ServiceLocator;

import core.AppContext;

import log.Logger2;

import remoteconfig.AppConfig;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.bratelio.sticker.utils.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Has only static members, so callers use it through its static methods and never create
 * instances.
 */
public abstract class UserApi {

    /**
     * Set by compareAndSet in registUserWithCallback so that two unforced syncs do not overlap,
     * and cleared when the sync answers (onSuccess or onFailure) or throws before it is sent.
     * While it stays true, unforced calls return without syncing.
     */
    private static final AtomicBoolean syncing = new AtomicBoolean(false);


    /**
     * Lets the sync callbacks and the registration task read and clear the same flag.
     */
    static AtomicBoolean getSyncing() {
        return syncing;
    }


    /**
     * Passes through unchanged. pushCallback must be run when the sync ends: the response handlers
     * run it in finally, and the catch runs it when the request was never sent.
     */
    static void syncUserInfo(User userInfo, boolean fullPush,
                      ResultListener resultListener,
                      PushApi.Callback pushCallback) {
        executeSyncUserInfoRequest(userInfo, fullPush, resultListener, pushCallback);
    }

    /**
     * The exclusion strategy skips no class and no field, so every User field is read from the
     * JSON. onSuccess treats a null result as an unparsable answer.
     */
    public static User parseUser(String jsonContent) {
        return ModelParser.createModel(jsonContent, User.class, new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return false;
            }
        }).create());
    }

    /**
     * Fills the locale and photo, converts the user to a map, and adds the app name and, for full
     * push, the permission state. It picks PUT or POST from key_user_existed and sets requestSent
     * right after the send, so the catch knows whether the callback now owns cleanup.
     */
    private static void executeSyncUserInfoRequest(User userInfo, boolean fullPush,
                                                   ResultListener resultListener,
                                                   PushApi.Callback pushCallback) {

        // Declared outside the try so the catch can still mark the content language as not
        // uploaded when a later step throws.
        String rcContentLang = null;
        boolean requestSent = false;
        try {
            UserCenter.getInstance().fillUserLocale(userInfo);
            //use the photoUrl of the signed-in FirebaseUser when it has one and the user has none
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null && StringUtils.isEmpty(userInfo.getPhotoUrl()) &&
                    firebaseUser.getPhotoUrl() != null &&
                    !android.text.TextUtils.isEmpty(firebaseUser.getPhotoUrl().toString())) {
                userInfo.setPhotoUrl(firebaseUser.getPhotoUrl().toString());
            }
            Map<String, Object> userMap = User.convertMap(userInfo);
            rcContentLang = PushApi.fillContentLang(userMap);

            // Captured before sending. onSuccess stores it as synced_device_id only when it is a
            // String, and registUserWithCallback compares that value with device_id to force a
            // resync.
            Object devId = userMap.get("token");
            userMap.put("app", AppContext.getContext().getString(R.string.app_name));

            // Only full-push flavors send the notification permission state and save it as the
            // last uploaded state.
            if (fullPush) {
                boolean isPushOn = NotificationManagerCompat.from(AppContext.getContext()).areNotificationsEnabled();
                int state = UserPushStateManager.toPushStateValue(isPushOn);
                userMap.put("push_permission", state);
                UserPushStateManager.saveLastUploadState(state);
            }

            Logger2.info("Api.Http.User", "sync userId=" + userInfo.getId() + "; groupId=" + userInfo.getGroupId());
            // Read before sending because onSuccess sets key_user_existed. For example, a fresh
            // install reads false here, so its first successful answer schedules the APP_INIT
            // upload.
            boolean isFirstSync = !PreferenceStore.getInstance().getBoolean("key_user_existed", false);

            // The anonymous callback needs an effectively final copy, since rcContentLang is
            // assigned inside the try.
            final String contentLangKey = rcContentLang;
            ResultCallback resultCallback = new ResultCallback() {

                @Override
                public void onFailure(Result result) {
                    // Clearing syncing lets the next unforced registration proceed. pushCallback
                    // runs in finally, so the exclusive section ends even if a step throws.
                    try {
                        PushApi.saveRcContentLangState(contentLangKey, false);
                        getSyncing().set(false);
                        // A -404 answer resets key_user_existed and user_synced, so the next
                        // registration is not skipped and sends a POST to create the user again.
                        if (result.getCode() == Result.CODE_MINUS_404) {
                            PreferenceStore.getInstance().put("key_user_existed", false);
                            PreferenceStore.getInstance().put(
                                    "user_synced", false);
                            Analytics.logEvent("Base_User_Sync_NotFound");
                        }
                    } finally {
                        pushCallback.run();
                    }
                }

                @Override
                public void onSuccess(Result result) {
                    // Records the upload and clears syncing first. The server copy is applied only
                    // when parseUser returns a user; otherwise no flag is set and resultListener
                    // is not called, but pushCallback still runs.
                    try {
                        //mark rc successed uploaded
                        PushApi.saveRcContentLangState(contentLangKey, true);

                        getSyncing().set(false);

                        if (devId instanceof String) {
                            PreferenceStore.getInstance().put("synced_device_id", devId);
                        }

                        String content = result.getContent();
                        User syncedUser = parseUser(content);
                        if (syncedUser != null) {
                            PreferenceStore.getInstance().put(
                                    "key_user_existed", true);

                            // A null group or group id from the server leaves the stored values
                            // untouched.
                            if (syncedUser.getGroupId() != null) {
                                PreferenceStore.getInstance().put("remote_user_group_id", syncedUser.getGroupId());
                            }
                            if (syncedUser.getGroup() != null) {
                                UserCenter.getInstance().setGroup(syncedUser.getGroup());
                            }

                            Analytics.logEvent("Base_User_Sync_Succ");
                            PreferenceStore.getInstance().put("user_first_regist", false);

                            // The role always comes from the server. Content language is taken
                            // only when the server value is above 0: with server 3 and local 0,
                            // userInfo becomes 3 and notifyFixContentChange(3, 0) is sent.
                            userInfo.setRole(syncedUser.getRole());

                            //补全fb userInfo中的rc数据
                            if (syncedUser.getContentLang() > 0) {
                                long oldContentLang = userInfo.getContentLang();
                                userInfo.setContentLang(syncedUser.getContentLang());
                                app.network.AppConfig.notifyFixContentChange(syncedUser.getContentLang(), oldContentLang);
                            }

                            //补全server history
                            if (userInfo.getSnsInfo() == null) {
                                userInfo.setSnsInfo(syncedUser.getSnsInfo());
                            }

                            // setUser receives syncedUser, not the merged userInfo.
                            UserCenter.getInstance().setUser(false, syncedUser);

                            //the synced flag expires after 86400
                            PreferenceStore.getInstance().putWithExpiry(
                                    "user_synced", 86400, true);

                            if (isFirstSync) {
                                PushApi.scheduleUpload(PushEvent.APP_INIT);
                            }

                            // A listener can be called twice: once right after the request is sent
                            // and again here when the answer parses.
                            if (resultListener != null) {
                                resultListener.onResult("LOGIN_RETURN_MINE_TAG");
                            }
                        }
                    } finally {
                        pushCallback.run();
                    }
                }
            };

            //request parameters
            Map<String, String> queryParams = new LinkedHashMap<>();
            // client_ver is added only when package injection is off. Every request method here
            // repeats this check.
            if (!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                queryParams.put("client_ver",
                        ServiceLocator.getService(AppConfig.class).getClientVersion());
            }

            boolean isExisted = PreferenceStore.getInstance().getBoolean("key_user_existed", false);
            // A known user gets a PUT to its own id and a new user a POST to the collection.
            // requestSent is set right after each call, so a later exception does not run cleanup
            // a second time.
            if (isExisted) {
                com.bratelio.sticker.http.HttpApiHelper.put("/r/u/users/{userId}", queryParams, userMap,
                        Collections.singletonMap("userId", userInfo.getId()), false, 0, resultCallback);
                requestSent = true;
                // Logs an event when the signed-in user id differs from the one saved by the
                // previous sync.
                if (!StringUtils.equalsText(UserCenter.getInstance().getUserId(), PreferenceStore.getInstance().getString("sync_user_id"))) {
                    Analytics.logEvent("Base_User_Sync_ExistedUser");
                }
            } else {
                com.bratelio.sticker.http.HttpApiHelper.post("/r/u/users", queryParams, userMap, null, false, 0, resultCallback);
                requestSent = true;
            }
            // Runs as soon as the request is handed off, before any answer arrives.
            if (resultListener != null) {
                resultListener.onResult("LOGIN_RETURN_MINE_TAG");
            }
            // Saved so the next PUT can compare it with the signed-in user id.
            PreferenceStore.getInstance().put("sync_user_id", UserCenter.getInstance().getUserId());
            Analytics.logEvent("User_Sync_Start");
        } catch (Exception e) {
            Logger2.error("Api.Http.User", "executeSyncUserInfoRequest failed", e);
            // Once the request is sent, its callback clears the flag and runs pushCallback.
            if (!requestSent) {
                PushApi.saveRcContentLangState(rcContentLang, false);
                getSyncing().set(false);
                pushCallback.run();
            }
        }
    }

    /**
     * A fire-and-forget PUT with an empty body. userId is the signed-in user's id and followId is
     * the argument; the outcome is only logged.
     */
    public static void followUser(String userId) {
        Logger2.info("Api.Http.User", "followUser: id=" + userId);
        String myId = UserCenter.getInstance().getUserId();
        Map<String, String> params = new LinkedHashMap<>();
        if(!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()){
            params.put("client_ver",
                    ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("userId", myId);
        pathParams.put("followId", userId);
        com.bratelio.sticker.http.HttpApiHelper.put("/r/u/users/{userId}/follow/{followId}", params
                , Collections.emptyMap()
                , //pathParams
                pathParams, false, 0, new ResultCallback() {
                    @Override
                    public void onFailure(Result result) {
                        Logger2.warn("Api.Http.User", "follow user failed: " + result.getMsg());
                    }

                    @Override
                    public void onSuccess(Result result) {
                        Logger2.info("Api.Http.User", "follow user success");
                    }
                });
    }

    /**
     * Example: true gives "/r/u/users/{userId}/public". Both paths carry {userId}, which is filled
     * from the path parameters.
     */
    private static String getUserPath(boolean public_) {
        if (public_) {
            return "/r/u/users/{userId}/public";
        } else {
            return "/r/u/users/{userId}";
        }
    }

    /**
     * Runs UserInfoTask on a worker thread, where userExisted picks PUT or POST and the answer is
     * forwarded to resultCallback. This path never touches the syncing flag.
     */
    public static void handleUserInfoRequest(boolean userExisted, ResultCallback resultCallback) {
        Logger2.info("Api.Http.User", "handleUserInfoRequest start");
        UserInfoTask task = new UserInfoTask(resultCallback, userExisted);
        ThreadUtils.execute(task);
    }

    /**
     * Sends the GET, then waits on the latch for at most waitTime. The holder is filled only in
     * onSuccess, so after a failure, a timeout or a waitTime of 0 or less the unset value is
     * returned unless the answer already arrived.
     */
    public static User fetchUserInfo(String userId, boolean isPublic, boolean isCacheFirst, long waitTime) {

        final com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(1);
        final com.bratelio.sticker.utils.ThreadUtils.ValueHolder<User> userInfoHolder = new com.bratelio.sticker.utils.ThreadUtils.ValueHolder<>();

        String urlFormat = getUserPath(isPublic);

        Map<String, String> queryParams = new LinkedHashMap<>();
        if (!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            queryParams.put("client_ver",
                    ServiceLocator.getService(AppConfig.class).getClientVersion());
        }


        Map<String, String> pathParams = Collections.singletonMap("userId", userId);
        com.bratelio.sticker.http.HttpApiHelper.get(urlFormat, queryParams, pathParams, true, 0, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                User user = parseUser(result.getContent());
                userInfoHolder.setValue(user);
                latch.countDown();
            }

            @Override
            public void onFailure(Result result) {
                Logger2.debug("Api.Http.User", "loadOnlineStickerInfo: " + result.getMsg());
                latch.countDown();
            }
        });
        if (waitTime > 0) {
            latch.awaitTimeout(waitTime);
        }
        return userInfoHolder.getValue();
    }

    /**
     * Blocks the calling thread until the DELETE answers or the latch's 10_000 timeout passes.
     * Both outcomes are only logged and nothing is returned.
     */
    public static void eraseUserData() {
        final com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(1);
        Map<String, String> queryParams = new HashMap<>();
        if (!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            queryParams.put("client_ver",
                    ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("userId", UserCenter.getInstance().getUserId());
        com.bratelio.sticker.http.HttpApiHelper.deleteWithPathParams("/r/u/users/{userId}", queryParams, pathParams, new ResultCallback() {
            @Override
            public void onSuccess(Result result) {
                Logger2.info("Api.Http.User", "eraseUserData -- Success -- " + result.getContent() + "--" + ModelParser.model2Json(result));
                latch.countDown();
            }

            @Override
            public void onFailure(Result result) {
                Logger2.info("Api.Http.User", "eraseUserData -- onFailed -- " + ModelParser.model2Json(result));
                latch.countDown();
            }
        });
        latch.awaitTimeout(10_000);
    }

    /**
     * Same as registUserWithCallback with no listener.
     */
    public static void registUser(boolean forceUpdate) {
        registUserWithCallback(forceUpdate, null);
    }

    /**
     * All work runs on a named background task, so the caller returns at once. Exceptions inside
     * the task are caught and dropped without logging.
     */
    public static void registUserWithCallback(boolean forceUpdate, ResultListener resultListener) {
        ThreadUtils.executeNamed(new ThreadUtils.NamedTask("User.Regist") {

            @Override
            public void execute() {
                Logger2.info("Api.Http.User", "registUser force=" + forceUpdate);
                try {
                    boolean isRegistUser = forceUpdate;
                    String oldDeviceId = PreferenceStore.getInstance().getString("device_id");
                    String registUserDeviceId = PreferenceStore.getInstance().getString("synced_device_id");
                    // Forces a sync when device_id is non-empty, not the literal "null", and
                    // differs from synced_device_id. For example, "abc" against "xyz" forces a
                    // sync, while equal values leave forceUpdate as it was.
                    if (!StringUtils.isEmpty(oldDeviceId)
                            && !StringUtils.equalsText(oldDeviceId, "null")
                            && !StringUtils.equalsText(oldDeviceId, registUserDeviceId)) {
                        //Firebase fcm token changed, resync userInfo
                        Logger2.info("Api.Http.User", "registUser force sync fcm token");
                        isRegistUser = true;
                    }

                    Logger2.info("Api.Http.User", "registUser force=" + isRegistUser);
                    // An unforced call syncs only while user_synced is false or expired.
                    if (isRegistUser ||
                            !PreferenceStore.getInstance().getBoolean("user_synced", false)) {
                        final User userInfo = UserCenter.getInstance().getUserOrFake();
                        //a fake user is not synced
                        if (StringUtils.equalsText(userInfo.getId(), "fake_id")) {
                            return;
                        }

                        boolean fullPush = FlavorFlags.isStickerStudioText()
                                || FlavorFlags.isStylePersonal() || FlavorFlags.isDalveroKit()
                                || FlavorFlags.isMemePersonal() || FlavorFlags.isMemeText()
                                || FlavorFlags.isStyleSticker();
                        // With both fullPush and forceUpdate the compareAndSet is bypassed, so
                        // this sync proceeds even while the flag is held. Otherwise a failed
                        // compareAndSet means another sync holds it, and the call ends.
                        if (fullPush && forceUpdate) {
                            Logger2.info("Api.Http.User", "skip sRegisting!");
                        } else {
                            if (!getSyncing().compareAndSet(false, true)) {
                                return;
                            }
                        }
                        Logger2.info("Api.Http.User", "userInfo syncing...");
                        boolean finalFullPush = fullPush;
                        // runExclusive supplies pushCallback. The sync must run it when finished
                        // so the exclusive section ends.
                        PushApi.runExclusive(pushCallback -> {
                            syncUserInfo(userInfo, finalFullPush, resultListener, pushCallback);
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A DELETE with no body that uses the same two path parameters as followUser. The outcome is
     * only logged.
     */
    public static void unfollowUser(final String userId) {
        Logger2.info("Api.Http.User", "unfollowUser: id=" + userId);

        String myId = UserCenter.getInstance().getUserId();
        Map<String, String> params = new LinkedHashMap<>();
        if (!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
            params.put("client_ver",
                    ServiceLocator.getService(AppConfig.class).getClientVersion());
        }
        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("userId", myId);
        pathParams.put("followId", userId);
        //delete action not with body param
        com.bratelio.sticker.http.HttpApiHelper.delete("/r/u/users/{userId}/follow/{followId}",
                params, null, pathParams, false, 0,
                new ResultCallback() {
                    @Override
                    public void onFailure(Result result) {
                        Logger2.warn("Api.Http.User", "unfollow user failed: " + result.getMsg());
                    }

                    @Override
                    public void onSuccess(Result result) {
                        Logger2.info("Api.Http.User", "unfollow user success");
                    }
                });
    }
}
