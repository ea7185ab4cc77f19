package tenor;

import app.push3.PushApi;

import app.analytics2.Analytics;

import app.sticker5.ServiceLocator;

import app.storage.PreferenceStore;

import log.Logger2;

import remoteconfig.AppConfig;

import core.AppContext;

import com.calrolin.common.utils.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.uc.User;
import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.http.ResultCallback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This runs one user sync off the caller's thread. Exceptions thrown by execute reach
 * callback(Exception) and are only logged.
 */
class UserInfoTask extends ThreadUtils.TaskBase {
    final boolean userExisted;
    final ResultCallback resultCallback;

    UserInfoTask(ResultCallback resultCallback, boolean userExisted) {
        this.resultCallback = resultCallback;
        this.userExisted = userExisted;
    }

    @Override
    public void callback(Exception e) {
        Logger2.exception("Api.Http.User", e);
    }

    @Override
    public void execute() {
        // runExclusive provides pushCallback. doSyncRequest must get it run, either through
        // UserInfoCallback after the answer or in its own catch.
        PushApi.runExclusive(pushCallback -> doSyncRequest(resultCallback, userExisted, pushCallback));
    }

    private void doSyncRequest(ResultCallback callback, boolean userExisted, PushApi.Callback pushCallback) {

        String rcContentLang = null;
        boolean requestsSent = false;
        try {
            // getUserOrFake can return the fake user. Unlike registUserWithCallback, this path
            // does not skip it.
            User userInfo = UserCenter.getInstance().getUserOrFake();
            UserCenter.getInstance().fillUserLocale(userInfo);
            Map<String, Object> userMap = User.convertMap(userInfo);
            rcContentLang = PushApi.fillContentLang(userMap);
            userMap.put("app", AppContext.getContext().getString(R.string.app_name));


            Map<String, String> queryParams = new LinkedHashMap<>();
            if (!com.bratelio.sticker.http.HttpApiHelper.INSTANCE.isPkgInjectionEnabledValue()) {
                queryParams.put("client_ver",
                        ServiceLocator.getService(AppConfig.class).getClientVersion());
            }

            // one request is sent, PUT or POST depending on userExisted; the push callback runs
            // after it has answered
            final AtomicInteger counter = new AtomicInteger(1);
            ResultCallback sharedCallback = new UserInfoCallback(this, counter, pushCallback, rcContentLang, callback);
            if (userExisted) {
                com.bratelio.sticker.http.HttpApiHelper.put("/r/u/users/{userId}", queryParams, userMap,
                        Collections.singletonMap("userId", userInfo.getId()), false, 0, sharedCallback);
            } else {
                com.bratelio.sticker.http.HttpApiHelper.post("/r/u/users", queryParams, userMap,
                        Collections.singletonMap("userId", userInfo.getId()), false, 0, sharedCallback);
            }
            requestsSent = true;
            PreferenceStore.getInstance().put("sync_user_id", UserCenter.getInstance().getUserId());
            Analytics.logEvent("User_Sync_Start");
        } catch (Exception e) {
            Logger2.error("Api.Http.User", "handleUserInfoRequest failed", e);
            // This is reached only when something throws. Before the request is sent, the state is
            // marked not uploaded and pushCallback is run here, so the runExclusive slot is not left
            // held; once it is sent, UserInfoCallback runs it after its answer.
            if (!requestsSent) {
                PushApi.saveRcContentLangState(rcContentLang, false);
                pushCallback.run();
            }
        }
    }

}
