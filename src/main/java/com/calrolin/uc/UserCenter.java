/*
 * Keeps the app's current user as a process-wide singleton, loaded from the "user_info" preference
 * when the class is first used and rewritten as JSON after each change. When no usable user
 * exists, loadUser, refreshUser or fetchApiAuthorization start doSignIn, which either builds a
 * User from the existing Firebase uid or starts a Firebase anonymous sign-in and re-enters itself
 * once that completes. After a user is in place, syncUserInfo posts a sync event that the
 * subscription set up by observeSyncUserBus turns into a UserApi registration call.
 * fetchApiAuthorization returns a Firebase ID token cached for 30 minutes, blocking its caller on
 * latches while Firebase answers.
 */
package com.calrolin.uc;

import app.analytics2.Analytics;
import app.sticker2.PresetAssetsHelper;
import app.event.EventBus;
import app.event.MsgEvent;
import app.event.NoOpSubscriber;
import app.listener.ResultListener;
import app.property2.AppCleaner;
import remoteconfig.AppConfig;
import core.AppContext;
import app.flavor.FlavorFlags;
import app.sticker5.ServiceLocator;
import log.Logger2;
import app.base.LoginDialog;
import app.base.OpenCallback;
import app.storage.PreferenceStore;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import tenor.UserApi;

import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calrolin.common.data.ModelParser;
import com.calrolin.common.utils.RandomUtils;
import com.calrolin.common.utils.ThreadUtils;
import com.bratelio.sticker.http.HttpTimingRecord;
import com.bratelio.sticker.utils.CollectionUtils;
import com.bratelio.sticker.utils.CrashReporter;
import com.bratelio.sticker.utils.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UserCenter {
    /**
     * Created eagerly when the class loads, so the constructor's preference read happens on first
     * access to UserCenter.
     */
    private static volatile UserCenter instance = new UserCenter();

    public static UserCenter getInstance() {
        return instance;
    }

    /**
     * Result of getLoginType: a real sign-in provider, an earlier anonymous upload, or neither.
     */
    public enum LoginType {
        LOGIN_NORMAL,
        LOGIN_ANONYMOUS,
        NOT_LOGIN
    }

    /**
     * Null until a profile is loaded or built, and again after logout; doSignIn, setUser and
     * loadUser replace it, and most getters read it directly.
     */
    private User user;

    private UserCenter() {
        try {
            // A missing or unparsable profile leaves user null, which loadUser and refreshUser
            // treat as needing a new sign-in.
            user = ModelParser.createModel(PreferenceStore.getInstance().getString("user_info", ""), User.class);
        } catch (Exception ignored) {
        }
    }

    /**
     * Holds the event-bus subscription; observeSyncUserBus clears it before subscribing again, so
     * repeated calls leave only the newest subscription active.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Count of consecutive failed anonymous sign-ins, used as the retry delay in seconds and reset
     * to zero on success.
     */
    private int retryCount = 0;
    /**
     * True while a sign-in is running; doSignIn claims it with compareAndSet, and
     * onAnonymousSignInComplete or the existing-user branch releases it.
     */
    private final AtomicBoolean signingIn = new AtomicBoolean(false);

    private void signInWithCallback(final Function1<Boolean, Unit> callback) {
        doSignIn(callback);
    }

    /**
     * Runs after the backoff delay and logs a failure event on each retry.
     */
    private void retrySignIn(final Function1<Boolean, Unit> callback) {
        doSignIn(callback);
        Analytics.logEvent("User_Anonymously_Failed");
    }

    /**
     * On success the cached token is dropped and doSignIn runs again; Firebase now has a current
     * user, so that run takes the branch that builds and stores the local User and invokes the
     * callback. On failure the retry is scheduled after retryCount seconds, so the third failure
     * in a row waits 3000 ms.
     */
    private void onAnonymousSignInComplete(final FirebaseAuth auth, final Function1<Boolean, Unit> callback, final Task<AuthResult> task) {
        // Released before the re-entry is posted; otherwise the next doSignIn would fail its
        // compareAndSet and answer the callback with false.
        signingIn.set(false);
        if (task.isSuccessful()) {
            retryCount = 0;
            Logger2.debug(TAG, "signInAnonymously: " + auth.getCurrentUser().getUid());
            // Drops any cached token so the next fetchApiAuthorization asks Firebase for one
            // belonging to the newly signed-in user.
            clearAuthorization();
            if (callback != null) {
                ThreadUtils.post(() -> signInWithCallback(callback));
            } else {
                ThreadUtils.post(this::signInAnonymously);
            }
        } else {
            retryCount++;
            // The callback is carried into the retry, so a caller waiting on it is answered only
            // by a later success or by its own timeout.
            ThreadUtils.postDelayed(() -> retrySignIn(callback), retryCount * 1000L);
        }
    }

    public static String randomName() {
        // The index comes from RandomUtils.nextInt bounded by the array length, so each call may
        // return a different name.
        return DEFAULT_NAMES[RandomUtils.nextInt(0, DEFAULT_NAMES.length)];
    }

    public boolean isUsingLocalInfo() {
        // Set for one hour by refreshLocalInfoFlag; while true, mergeUser keeps the local name,
        // photo, background, website and bio.
        return PreferenceStore.getInstance().getBoolean("user:need_use_local_info", false);
    }

    /**
     * Pool that randomName draws generated publisher names from.
     */
    private static final String[] DEFAULT_NAMES = new String[]{"Deloris Roosa", "Lashanda San", "Nelly Kreidler", "Maximina Schiele", "Shirley Mankin", "Willis Giordano", "Tori Mcclean", "Darnell Gold", "Ayako Raco", "Jacquelyn Holsten", "Leila Boros", "Shaina Berard", "Hiedi Custis", "Elina Fallon", "Oralee Simeon", "Shauna Ostrowski", "Pete Manes", "Jerome Bevilacqua", "Patrice Drayer", "Nohemi Chaffee", "Kip Borton", "Fredia Kunzman", "Darwin Brockman", "Janey Faith", "Coralee Talarico", "Daisy Stansfield", "Rosaura Ells", "Mei Addy", "Michal Hagan", "Malvina Sinegal", "Jim Guglielmo", "France Connery", "Echo Font", "Jammie Fabry", "Gertrudis Grate", "Melda Wren", "Tonia Azevedo", "Shari Bohlen", "Leonila Ma", "Florentina Vanhook", "James Huyser", "Claudette Trevizo", "Clemmie Soo", "Noreen Massaro", "Waylon Zahradnik", "Sunshine Germann", "Laurena Plants", "Shemeka Schaaf", "Carola Gillman", "Shira Sluss", "Annabelle Reeves", "Alecia Propp", "Christi Grunwald", "Crystal Haymaker", "Raymonde Guntrum", "Les Swearingen", "Iva Oshields", "Cammy Penfold", "Evelina Gailey", "Toya Hotchkiss", "Cayla Zeolla", "Virgina Schlosser", "Sonya Underhill", "Julie Resendiz", "Nelia Mccullar", "Jennifer Mungin", "Rico Braga", "Brunilda Ericksen", "Maxima Fey", "Soila Oehler", "Reggie Pedroza", "Billie Buttars", "Keisha Finlay", "Davina Colburn", "Lorrine Latta", "Sirena Ping", "Mahalia Carley", "Eugenia Seaman", "Vikki Corder", "Jettie Moad", "Deeanna Tobias", "Glynis Froehlich", "Regan Laury", "Ora Groff", "Letty Band", "Jefferey Stransky", "Angelika Duhon", "Quincy Schuh", "Darrick Ricci", "Ethelyn Thorman", "Florencia Whitbeck", "Wynona Mikelson", "Franklyn Dechant", "Sunday Brazan", "Shemika Cunniff", "Ernestine Highland", "Sandee Lauterbach", "Shirlene Kildow", "Lannie Saum", "Cecelia Scharf"};

    /**
     * Generates and stores a name on the first call, so later calls return the same one until
     * setPublisherName overwrites it.
     */
    public String getPublisherName() {
        String name = PreferenceStore.getInstance().getString("ugc_publisher_name");
        if (StringUtils.isEmpty(name)) {
            name = randomName();
            PreferenceStore.getInstance().put("ugc_publisher_name", name);
        }
        return name;
    }

    public String getSupportLink() {
        // Uses the group's link only when the user has a group with a non-empty id; otherwise the
        // configured default link.
        if (user != null && user.getGroup() != null && !TextUtils.isEmpty(user.getGroup().getId())) {
            return user.getGroup().getWaLink();
        }
        return ServiceLocator.getService(AppConfig.class).getDefaultWaLink();
    }

    private void signInAnonymously() {
        doSignIn(null);
    }

    /**
     * Only one sign-in runs at a time. With a Firebase user already present, it builds a User with
     * provider "init", invokes the callback with true, persists the user, subscribes and syncs,
     * then releases the flag. Without one, it starts an anonymous sign-in and leaves the flag set
     * until onAnonymousSignInComplete runs.
     */
    private void doSignIn(final Function1<Boolean, Unit> callback) {
        if (!signingIn.compareAndSet(false, true)) {
            // A caller arriving during another sign-in gets false at once instead of waiting for
            // the running one.
            if (callback != null) callback.invoke(false);
            return;
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser current = auth.getCurrentUser();
        if (current != null) {
            // Provider "init" keeps isLoggedIn false for these users; createUser carries over pro,
            // language, sex, age and tag fields from the previous user.
            user = createUser(current.getUid(), getPublisherName(), "init", null);
            MultiAppTracker.INSTANCE.setUid(user.getId());
            Logger2.debug(TAG, "signInAnonymously: user ::: " + user.toString());
            if (callback != null) {
                try {
                    // A throwing callback is only logged, so persistence and the sync below still
                    // run; note the callback runs before user_info is written.
                    callback.invoke(true);
                } catch (Exception e) {
                    Logger2.error(TAG, "signInAnonymously: " + e.toString());
                }
            }
            PreferenceStore.getInstance().put("user_info", ModelParser.model2Json(user));
            observeSyncUserBus();
            syncUserInfo(false);
            signingIn.set(false);
            return;
        }
        Logger2.debug(TAG, "signInAnonymously...");
        auth.signInAnonymously().addOnCompleteListener(task -> onAnonymousSignInComplete(auth, callback, task));
    }


    private static final String TAG = "UserCenter";

    /**
     * Start time of the last token request; only flavors outside the list in fetchApiAuthorization
     * use it, forcing a refresh once it is more than 30 minutes old. resetAuthTime sets it to zero
     * so the next check counts as stale.
     */
    private long lastAuthTime = 0;

    public void resetAuthTime() {
        lastAuthTime = 0;
    }

    public void markAnonymousUpload() {
        // Once set, getLoginType reports LOGIN_ANONYMOUS for users who are not logged in.
        PreferenceStore.getInstance().put("upload_anonymous_login", true);
    }

    public String getApiAuthorization() {
        return getApiAuthorization(null);
    }

    public void clearAuthorization() {
        // The next fetchApiAuthorization skips the cache and asks Firebase.
        PreferenceStore.getInstance().remove("api_authorization");
    }


    public String getApiAuthorization(HttpTimingRecord httpTimingRecord) {
        return fetchApiAuthorization(httpTimingRecord, false);
    }

    /**
     * Blocks the calling thread, so call it off the main thread: Firebase delivers the listeners
     * it waits on to the main thread by default. A cached token is returned at once. Without a
     * Firebase user, flavors other than the personal style start a background sign-in and return
     * null, while the personal style waits up to 10 seconds for one. It then requests an ID token,
     * waits up to 15 seconds and returns it, or null on failure or timeout.
     */
    public String fetchApiAuthorization(HttpTimingRecord httpTimingRecord, boolean forceRefreshAuth) {
        String authorization = PreferenceStore.getInstance().getString("api_authorization");

        // The cache entry expires 30 minutes after it was written, whether by this method or by
        // saveDebugAuth.
        if (!StringUtils.isEmpty(authorization)) {
            return authorization;
        }

        FirebaseUser auth = FirebaseAuth.getInstance().getCurrentUser();

        if (auth == null) {
            if (!FlavorFlags.isStylePersonal()) {
                // Not waited for; the caller gets null and must ask again after the sign-in
                // completes.
                signInAnonymously();
                return null;
            } else {
                long waitLoginStartTime = System.currentTimeMillis();
                com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(1);
                // The boolean is ignored: the latch is released either by a successful sign-in or
                // by the immediate false from a sign-in already in progress, and the 10-second
                // timeout covers the rest.
                doSignIn(f -> {
                    latch.countDown();
                    return Unit.INSTANCE;
                });
                latch.awaitTimeout(10 * 1000);
                long waitLoginEndTime = System.currentTimeMillis();


                if (httpTimingRecord != null) {
                    long waitLoginTime = waitLoginEndTime - waitLoginStartTime;
                    Logger2.debug(TAG, "addWaitLoginTime : " + waitLoginTime);
                    // Only the wait for sign-in is recorded here; token time is added separately
                    // below.
                    httpTimingRecord.addWaitLoginTime(waitLoginTime);
                }

                // Re-read because the callback carries no user; if sign-in failed or timed out
                // there is still none and the method gives up with null.
                auth = FirebaseAuth.getInstance().getCurrentUser();
                if (auth == null) {
                    return null;
                }
            }
        }


        com.bratelio.sticker.utils.ThreadUtils.Latch latch = com.bratelio.sticker.utils.ThreadUtils.newLatch(1);
        // Carries the token from the Firebase listener back to this thread after the latch.
        com.bratelio.sticker.utils.ThreadUtils.ValueHolder<String> apiAuth = new com.bratelio.sticker.utils.ThreadUtils.ValueHolder<>();
        Logger2.debug(TAG, "getApiAuthorization: " + (System.currentTimeMillis() - lastAuthTime > 1000 * 60 * 30));
        long startGetAuthenticationTime = System.currentTimeMillis();
        // Refresh when forced; otherwise only on flavors not listed here, once the last fetch is older than 30 minutes
        boolean forceRefreshTokenResult = forceRefreshAuth || !(FlavorFlags.isStylePersonal() || FlavorFlags.isMemePersonal() || FlavorFlags.isStickerStudioText() || FlavorFlags.isFacetoon() || FlavorFlags.isMemeText() || FlavorFlags.isStyleSticker() || System.currentTimeMillis() - lastAuthTime <= 1000 * 60 * 30);
        Logger2.debug(TAG, "forceRefreshAuth : " + forceRefreshAuth);
        // Example: a flavor outside the list, last request 40 minutes ago and forceRefreshAuth
        // false gives forceRefreshTokenResult true, so Firebase mints a fresh token instead of
        // returning its cached one.
        auth.getIdToken(forceRefreshTokenResult).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null && task.getResult().getToken() != null) {
                // The listener also caches the token, so a result arriving after this thread's
                // 15-second wait still fills the cache for the next call.
                PreferenceStore.getInstance().putWithExpiry("api_authorization", 1000 * 60 * 30, task.getResult().getToken());
                apiAuth.setValue(task.getResult().getToken());
            }
            Logger2.debug(TAG, "getApiAuthorization: " + !StringUtils.isEmpty(apiAuth.getValue()));
            latch.countDown();
        });

        // Stamped when the request is issued, not on success, so a failed request also postpones
        // the next forced refresh by 30 minutes.
        lastAuthTime = System.currentTimeMillis();

        latch.awaitTimeout(15 * 1000);

        long stopGetAuthenticationTime = System.currentTimeMillis();

        if (httpTimingRecord != null) {
            httpTimingRecord.addAuthTime(stopGetAuthenticationTime - startGetAuthenticationTime);
        }


        if (!StringUtils.isEmpty(apiAuth.getValue())) {
            PreferenceStore.getInstance().putWithExpiry("api_authorization", 1000 * 60 * 30, apiAuth.getValue());
        }
        // Null when the token request failed or did not finish within the wait.
        return apiAuth.getValue();
    }

    /**
     * Stores a caller-supplied token in the same cache slot; an empty value is ignored, and the
     * token expires after 30 minutes like a fetched one.
     */
    public void saveDebugAuth(String authorization) {
        if (!StringUtils.isEmpty(authorization)) {
            Logger2.debug(TAG, "saveDebugAuth : saved");
            PreferenceStore.getInstance().putWithExpiry("api_authorization", 1000 * 60 * 30, authorization);
        }
    }

    public void setPublisherName(String name) {
        PreferenceStore.getInstance().put("ugc_publisher_name", name);
    }

    /**
     * With remote true the given user replaces the current one outright; otherwise mergeUser
     * copies its server fields onto the current user. A null argument changes nothing. If the
     * merge throws, the error is logged and user keeps its previous value.
     */
    public void setUser(boolean remote, User oldUser) {
        if (oldUser != null) {
            try {
                if (remote) {
                    user = oldUser;
                } else {
                    user = mergeUser(oldUser, getInstance().user);
                }

                FirebaseAnalytics.getInstance(AppContext.getContext()).setUserId(user.getId());

                // Persisting is posted as a separate task, so user_info catches up with the new
                // user only after this method returns.
                ThreadUtils.post(this::saveUser);
            } catch (Exception e) {
                Logger2.error(TAG, "setUser: ", e);
            }
        }
    }

    private void saveUser() {
        PreferenceStore.getInstance().put("user_info", ModelParser.model2Json(user));
    }

    /**
     * Mutates and returns local. Content language is taken only when above zero, SNS info and
     * group only when non-null, while role and follower counts are always overwritten. While the
     * local-info flag is set it stops there; otherwise name, photo and background are taken only
     * when non-empty, and website and bio are always taken, even when null.
     */
    private User mergeUser(User remote, User local) {
        if (remote.getContentLang() > 0) {
            local.setContentLang(remote.getContentLang());
        }
        if (remote.getSnsInfo() != null) {
            local.setSnsInfo(remote.getSnsInfo());
        }
        if (remote.getGroupId() != null) {
            // The group id goes to a preference that getRemoteUserGroupId reads.
            PreferenceStore.getInstance().put("remote_user_group_id", remote.getGroupId());
        }
        if (remote.getGroup() != null) {
            // setGroup writes to the current user and persists it immediately, separately from the
            // merge result.
            getInstance().setGroup(remote.getGroup());
        }
        local.setRole(remote.getRole());
        local.setFollowers(remote.getFollowers());
        local.setFollowings(remote.getFollowings());
        if (getInstance().isUsingLocalInfo()) {
            return local;
        }

        if (!TextUtils.isEmpty(remote.getName())) {
            local.setName(remote.getName());
        }

        if (!TextUtils.isEmpty(remote.getPhotoUrl())) {
            local.setPhotoUrl(remote.getPhotoUrl());
        }

        if (!TextUtils.isEmpty(remote.getPGCBackground())) {
            local.setPGCBackground(remote.getPGCBackground());
        }

        local.setWebsite(remote.getWebsite());
        local.setBio(remote.getBio());
        return local;
    }

    /**
     * Drops the cached token, then reloads the profile from preferences. A missing profile or the
     * placeholder "fake_id" user triggers a fresh anonymous sign-in; a real one is handed to the
     * tracker, subscribed and synced. Any exception goes to the crash reporter.
     */
    public void loadUser() {
        try {
            clearAuthorization();

            User tmp = ModelParser.createModel(PreferenceStore.getInstance().getString("user_info", ""), User.class);
            user = tmp;
            // "fake_id" is the id getUserOrFake gives its placeholder, so a stored placeholder
            // counts as having no user.
            if (tmp == null || StringUtils.equalsText(user.getId(), "fake_id")) {
                AppCleaner.INSTANCE.clean();
                signInAnonymously();
            } else {
                MultiAppTracker.INSTANCE.setUid(user.getId());
                observeSyncUserBus();
                syncUserInfo(false);
                AppCleaner.INSTANCE.clean();
            }
        } catch (Exception e) {
            CrashReporter.recordException(e);
        }
    }

    /**
     * Routes three sync event codes from AppConfig to UserApi; the message text parsed as a
     * boolean is the needs-sync flag set by syncUserInfoWithListener. The unconditional code
     * always registers; the config code registers only after the synced key has been set, passing
     * along the listener from the event extras; the delay code registers only once, setting the
     * key first so later delay events are ignored.
     */
    private void observeSyncUserBus() {
        Logger2.debug(TAG, "observerSyncUserBus");
        // Disposes the earlier subscription before adding a new one, so events are not handled
        // twice.
        disposables.clear();
        EventBus.getInstance().observe(MsgEvent.class).subscribe(new NoOpSubscriber<MsgEvent>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(MsgEvent msgEvent) {
                if (msgEvent.getCode() == ServiceLocator.getService(AppConfig.class).getUserSyncEvent()) {
                    Logger2.debug(TAG, "onNext: user sync without condition");
                    UserApi.registUser(Boolean.parseBoolean(msgEvent.getMessage()));
                } else if (msgEvent.getCode() == ServiceLocator.getService(AppConfig.class).getUserSyncConfigEvent()) {
                    Logger2.debug(TAG, "onNext: user sync with config active");
                    if (PreferenceStore.getInstance().getBoolean(ServiceLocator.getService(AppConfig.class).getUserSyncedKey(), false)) {
                        UserApi.registUserWithCallback(Boolean.parseBoolean(msgEvent.getMessage()), (ResultListener) msgEvent.getObjectExtra("stateResultListener"));
                    }
                } else if (msgEvent.getCode() == ServiceLocator.getService(AppConfig.class).getUserSyncDelayEvent()) {
                    Logger2.debug(TAG, "onNext: user sync with delay");
                    if (!PreferenceStore.getInstance().getBoolean(ServiceLocator.getService(AppConfig.class).getUserSyncedKey(), false)) {
                        PreferenceStore.getInstance().put(ServiceLocator.getService(AppConfig.class).getUserSyncedKey(), true);
                        UserApi.registUser(Boolean.parseBoolean(msgEvent.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Signs out of Firebase and drops the in-memory user, the local-info flag and the config's
     * login and user caches; afterwards isLoggedIn is false and getUserOrFake returns its
     * placeholder.
     */
    public void logout() {
        FirebaseAuth.getInstance().signOut();
        user = null;
        PreferenceStore.getInstance().remove("user:need_use_local_info");
        ServiceLocator.getService(AppConfig.class).clearLoginCache();
        ServiceLocator.getService(AppConfig.class).clearUserCache();
        AppCleaner.INSTANCE.clean();
    }

    /**
     * Always stores the new info when a user exists, but re-registers only when there was no
     * previous SNS info or the Facebook or Instagram name differs. Example: the same two names
     * with another field changed are saved without registering.
     */
    public void updateSnsInfo(User.SNSInfo info) {
        if (info != null && user != null) {
            boolean change = user == null || user.getSnsInfo() == null ||
                    !(StringUtils.equalsText(info.getFbName(), user.getSnsInfo().getFbName()) &&
                            StringUtils.equalsText(info.getInsName(), user.getSnsInfo().getInsName()));
            user.setSnsInfo(info);
            PreferenceStore.getInstance().put("user_info", ModelParser.model2Json(user));
            if (change) {
                UserApi.registUser(true);
            }
        }
    }

    /**
     * Requires a current user; a null group is ignored.
     */
    public void setGroup(Group group) {
        if (group == null) return;
        user.setGroupId(group.getId());
        user.setGroup(group);
        PreferenceStore.getInstance().put("user_info", ModelParser.model2Json(user));
    }


    public void syncUserInfo(boolean isCreate) {
        syncUserInfoWithListener(isCreate, null);
    }

    /**
     * Without a user (or with only the fake one) signs in anonymously; otherwise stores the
     * current user and syncs it with the server.
     */
    public void refreshUser() {
        if (user == null || StringUtils.equalsText(user.getId(), "fake_id")) {
            signInAnonymously();
            return;
        }
        PreferenceStore.getInstance().put("user_info", ModelParser.model2Json(user));
        observeSyncUserBus();
        syncUserInfo(false);
    }

    /**
     * The old device id is read before the token request so the listener can detect a change.
     * needSync is true when isCreate is set, or when the stored token is non-empty and differs
     * from the old one. Example: old token A and new token B gives true; A again gives false
     * unless isCreate. A failed token request leaves the stored value unchanged. The posted event
     * uses the config code, whose handler registers only once the synced key is set.
     */
    public void syncUserInfoWithListener(boolean isCreate, final ResultListener stateResultListener) {
        String lastDeviceId = PreferenceStore.getInstance().getString("device_id");
        com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful() && !StringUtils.isEmpty(task.getResult())) {
                        String newToken = task.getResult();
                        Logger2.debug(TAG, "syncUserInfo: " + newToken);
                        PreferenceStore.getInstance().put("device_id", newToken);
                    }

                    String currentDeviceId = PreferenceStore.getInstance().getString("device_id");
                    boolean needSync = isCreate || (!StringUtils.isEmpty(currentDeviceId) && !StringUtils.equalsText(lastDeviceId, currentDeviceId));
                    MsgEvent msg = new MsgEvent(ServiceLocator.getService(AppConfig.class).getUserSyncConfigEvent(), String.valueOf(needSync));
                    msg.putExtra("stateResultListener", stateResultListener);
                    EventBus.getInstance().post(msg);
                });
    }

    public void refreshLocalInfoFlag() {
        // The flag expires after one hour, after which mergeUser again applies server profile
        // fields.
        PreferenceStore.getInstance().putWithExpiry("user:need_use_local_info", TimeUnit.HOURS.toMillis(1), true);
    }

    /**
     * The main flavor uses the default content language, others the configured one; country and
     * language come from the device locale. Any exception is swallowed, leaving the fields set
     * before it in place.
     */
    public void fillUserLocale(User user) {
        try {
            if (ServiceLocator.getService(AppConfig.class).isMainFlavor()) {
                user.setContentLang(ServiceLocator.getService(AppConfig.class).getDefaultContentLang());
            } else {
                user.setContentLang(ServiceLocator.getService(AppConfig.class).getContentLang());
            }
            user.setCountry(Locale.getDefault().getCountry());
            user.setLang(Locale.getDefault().getLanguage());
            user.setInstallLang(PresetAssetsHelper.getInstallLang());
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a new User from the given identity. The messaging token is stored asynchronously in
     * "device_id", not on the user. Fields from the current user are carried over only when set:
     * pro fields always, languages when above zero, sex and age when non-null, favorite tags when
     * non-empty.
     */
    public User createUser(final String uid, final String name, final String providerId, final String photo) {
        User user = new User();
        user.setId(uid);
        user.setProviderId(providerId);
        user.setPhotoUrl(photo);
        user.setClientVer(ServiceLocator.getService(AppConfig.class).getAppVersionCode());
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            PreferenceStore.getInstance().put("device_id", token);
        });
        user.setName(name);

        if (this.user != null) {
            user.setProType(this.user.getProType());
            user.setProId(this.user.getProId());
            user.setProInfo(this.user.getProInfo());

            if (this.user.getContentLang() > 0) {
                user.setContentLang(this.user.getContentLang());
            }

            if (this.user.getFixLang() > 0) {
                user.setFixLang(this.user.getFixLang());
            }

            if (this.user.getSex() != null) {
                user.setSex(this.user.getSex());
            }

            if (this.user.getAge() != null) {
                user.setAge(this.user.getAge());
            }

            if (!CollectionUtils.isEmptyCollection(this.user.getFavorTag())) {
                user.setFavorTag(this.user.getFavorTag());
            }
        }

        return user;
    }


    /**
     * Does nothing without a fragment manager; the dialog is shown under the tag "user_login".
     */
    public static void showLoginDialog(FragmentManager fragmentManager, int mode, String portal, OpenCallback listener) {
        if (fragmentManager == null) return;
        LoginDialog loginDialog = new LoginDialog();
        loginDialog.setPortal(portal);
        loginDialog.setMode(mode);
        loginDialog.onListener(listener);
        loginDialog.show(fragmentManager, "user_login");
    }

    /**
     * Order of precedence: the super group id when that feature is enabled and the id is
     * non-empty, then the stored remote id, then the configured default group's id. A failure
     * reading the default group leaves the initial value as the fallback.
     */
    public String getRemoteUserGroupId() {
        if (ServiceLocator.getService(AppConfig.class).isSuperGroupEnabled()) {
            String superId = PreferenceStore.getInstance().getString("super_remote_user_group_id");
            if (!StringUtils.isEmpty(superId)) {
                return superId;
            }
        }

        String waId = "";


        try {
            waId = ServiceLocator.getService(AppConfig.class).getDefaultGroup().getId();
        } catch (Exception ignored) {
        }

        return PreferenceStore.getInstance().getString("remote_user_group_id", waId);
    }

    public User.SNSInfo getSnsInfo() {
        // Never returns null; callers get a blank SNSInfo when the user or its info is missing.
        if (user != null && user.getSnsInfo() != null) {
            return user.getSnsInfo();
        }
        return new User.SNSInfo();
    }

    public LoginType getLoginType() {
        // Checked in order, so a logged-in user is LOGIN_NORMAL even if the anonymous-upload flag
        // is also set.
        if (isLoggedIn()) {
            return LoginType.LOGIN_NORMAL;
        } else if (PreferenceStore.getInstance().getBoolean("upload_anonymous_login")) {
            return LoginType.LOGIN_ANONYMOUS;
        } else {
            return LoginType.NOT_LOGIN;
        }
    }

    /** The signed-in user, or null when there is none. */
    public User getUser() {
        return user;
    }

    /**
     * The placeholder is built anew on each call and never stored in user; its "fake_id" id is
     * what loadUser and refreshUser recognize as no user.
     */
    public User getUserOrFake() {
        User fake = user;
        if (fake == null) {
            fake = new User();
            fake.setId("fake_id");
            fake.setName(getPublisherName());
            fake.setFixLang(PreferenceStore.getInstance().getLong("user_fix_lang"));
        }
        return fake;
    }

    public String getPhotoUrl() {
        if (user == null) return "";
        return user.getPhotoUrl();
    }

    public String getUserId() {
        // Returns "fake_id" when there is no user.
        return getUserOrFake().getId();
    }

    public boolean isLoggedIn() {
        // Users built by doSignIn carry provider "init", so an anonymous Firebase user is not
        // counted as logged in.
        return user != null && !TextUtils.isEmpty(user.getProviderId()) && !TextUtils.equals(user.getProviderId(), "init");
    }

    /**
     * Is user a pro user
     */
    public boolean isProUser() {
        // Outside the main flavor nobody is pro; inside it, the user's pro type must appear in the
        // configured pro type list, and a missing user is checked through its placeholder.
        if (ServiceLocator.getService(AppConfig.class).isMainFlavor()) {
            User current = getUserOrFake();
            List<?> proTypes = Arrays.asList(ServiceLocator.getService(AppConfig.class).getProTypes());
            return proTypes.contains(current.getProType());
        }
        return false;
    }

    /**
     * VIP benefits (HD and no-watermark downloads without a rewarded ad) come with the same paid
     * state as isProUser.
     */
    public boolean isVip() {
        return isProUser();
    }
}
