/*
 * Posts a join request for the current user's id to the group endpoint. It adds client_ver as a
 * parameter unless package injection is enabled.
 */
package tenor;

import remoteconfig.AppConfig;

import app.sticker5.ServiceLocator;

import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.ResultCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GroupApi {
    public static final GroupApi INSTANCE = new GroupApi();

    private GroupApi() {
    }

    public static final void joinLanroNo(final ResultCallback callback) {
        Map params = new LinkedHashMap();
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            AppConfig config = ServiceLocator.getService(AppConfig.class);
            params.put("client_ver", config.getClientVersion());
        }

        Map body = new LinkedHashMap();
        UserCenter manager = UserCenter.getInstance();
        body.put("userId", manager.getUserId());
        // The request is sent only when a callback is given; with a null callback the method
        // returns without any network call.
        if (callback != null) {
            HttpApiHelper.post("/r/g/groups/lanroNo/join", params, body, null, false, 0L, callback);
        }

    }
}
