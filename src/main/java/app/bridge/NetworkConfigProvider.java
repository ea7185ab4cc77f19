/*
 * Supplies the HTTP layer's AppConfig by delegating to other components. Authorization comes from
 * the UserCenter singleton. Versions, flags and the API config come from the RemoteConfigLoader
 * singleton, and debug values from DebugUtils. The only value built here is a map of extra
 * headers, which is assembled fresh on each call from the install channel and the first recorded
 * deep link.
 */
package app.bridge;

import app.config2.RemoteConfigLoader;
import app.deeplink2.FirstDeepLinkRecord;
import app.sticker.cloud.GlobalSettingsHelper;

import com.calrolin.uc.UserCenter;
import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.http.HttpTimingRecord;
import com.bratelio.sticker.utils.DebugUtils;

import deeplink.DeepLinkTracker;
import installchannel.ChannelManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import app.network.AppConfig;

public class NetworkConfigProvider implements AppConfig {

    @Override
    public String getAuthorization(HttpTimingRecord timingRecord) {
        return UserCenter.getInstance().getApiAuthorization(timingRecord);
    }

    @Override
    public int getActiveDay() {
        return GlobalSettingsHelper.getActiveDay();
    }

    @Override
    public Map getExtraHeaders() {
        // A LinkedHashMap keeps insertion order, so the channel header is always first, followed
        // by the deep-link source and then its value.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-install-channel", ChannelManager.currentValue());

        // With no record the map holds only the channel header (size 1); with a record it holds
        // three entries.
        FirstDeepLinkRecord record = DeepLinkTracker.getRecord();

        if (record != null) {
            headers.put("x-first-deeplink-source", record.getSource());
            headers.put("x-first-deeplink-value", record.getValue());
        }

        // Callers get a read-only view, where put throws UnsupportedOperationException. Because
        // the map is rebuilt on every call, it reflects the current channel and record.
        return Collections.unmodifiableMap(headers);
    }

    @Override
    public String getApiVersion() {
        // A fixed version, unlike getSuperApiVersion, which is read from DebugUtils.
        return "2";
    }

    @Override
    public boolean isDebugPref() {
        return DebugUtils.isDebugPref();
    }

    @Override
    public String fetchAuthorization(HttpTimingRecord timingRecord, boolean force) {
        // Same source as getAuthorization, with the force flag forwarded to UserCenter unchanged.
        return UserCenter.getInstance().fetchApiAuthorization(timingRecord, force);
    }

    @Override
    public String getABTestConfig() {
        return RemoteConfigLoader.getInstance().getABTestConfig();
    }

    @Override
    public boolean isHttpHeaderV2Enabled() {
        return RemoteConfigLoader.getInstance().isHttpHeaderV2Enabled();
    }

    @Override
    public void clearAuthorization() {
        UserCenter.getInstance().clearAuthorization();
    }

    @Override
    public long getApiExpireTime() {
        return RemoteConfigLoader.getInstance().getApiExpireTime();
    }

    @Override
    public long getAppVersionCode() {
        return RemoteConfigLoader.getInstance().getAppVersionCode();
    }

    @Override
    public long getContentLangId() {
        return RemoteConfigLoader.getInstance().getContentLangId();
    }

    @Override
    public String getAppName() {
        return "personalSticker";
    }

    @Override
    public HttpApisConf getHttpApisConf() {
        return RemoteConfigLoader.getInstance().getHttpApisConf();
    }

    @Override
    public String getSuperApiVersion() {
        return DebugUtils.getSuperApiVersion();
    }
}
