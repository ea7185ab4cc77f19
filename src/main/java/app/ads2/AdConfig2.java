/*
 * Reads ad settings from remotely loaded JSON strings and turns them into typed values with
 * fallbacks. Each getter fetches the current string from RemoteConfigLoader and parses it again on
 * every call, so nothing is cached and a new remote value takes effect on the next call. Most
 * getters catch every exception, log it and return a hard-coded default, so for them a missing key
 * or a malformed document never reaches the caller. Style JSON is parsed through Moshi into
 * AdStyleConfig objects, and user groups are chosen by comparing a stored PAM value against
 * configured ranges.
 */
package app.ads2;

import app.config2.RemoteConfigLoader;

import ads.model.AdInfo;
import ads.util.AdHelper;
import ads.util.PamValueUtils;
import log.Logger2;

import android.text.TextUtils;
import android.util.Pair;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.bratelio.sticker.ads.base.AdStyleConfig;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdConfig2 {

    /**
     * Maps the remote "_channel" value to a known channel. Both sides compare in lowercase: the
     * input is lowercased and the stored names are already lowercase, so "MAX" and "max" match
     * alike.
     */
    public enum AdChannel {
        ADMOB("admob"),
        MAX("max");

        private final String channelName;

        AdChannel(String name) {
            this.channelName = name;
        }

        public boolean matchesChannel(String strChannel) {
            return TextUtils.equals(strChannel.toLowerCase(), channelName);
        }
    }

    /**
     * Looks up the array stored under the base form of adKey, as derived by AdHelper.getKeyBase,
     * in the position config and lets AdInfo.parseArray build the result. Any failure is logged
     * and yields null, so callers must handle a null AdInfo.
     */
    public static AdInfo getAdInfo(String adKey) {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdPosConf());
            JSONArray arr = conf.optJSONArray(AdHelper.getKeyBase(adKey));
            return AdInfo.parseArray(adKey, arr);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getAdInfo", e);
        }

        return null;
    }

    /**
     * Falls back to ADMOB when "_channel" is absent, unknown or unparseable. An absent key gives
     * an empty string from optString, which matches no channel. Example: "MAX" becomes "max" and
     * returns MAX.
     */
    public static AdChannel getAdChannel() {
        AdChannel defChannel = AdChannel.ADMOB;
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdPosConf());
            String strChannel = conf.optString("_channel").toLowerCase();
            for (AdChannel channel : AdChannel.values()) {
                if (channel.matchesChannel(strChannel)) {
                    return channel;
                }
            }
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getAdInfo", e);
        }

        return defChannel;
    }

    /**
     * Returns "refresh_interval", or 12000 when the key is absent or the common config fails to
     * parse. The other long getters below use the same pattern: optLong with a default, plus an
     * identical fallback in the catch.
     */
    public static long getAdRefreshInterval() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return conf.optLong("refresh_interval", 12000L);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getAdRefreshInterval", e);
        }

        return 12000L;
    }

    /**
     * 支持多key解析:
     * - 支持的unitid: 多个unitid以 | 隔开, 例如: native1|native2 表示native1 native2都生效
     * - key: default 表示无法匹配unitid时的默认样式
     */
    public static AdStyleConfig getAdStyleConfig(String unitId) {
        // Null or empty ids return null before any config is parsed.
        if (TextUtils.isEmpty(unitId)) {
            return null;
        }

        try {
            String adStyleConf = RemoteConfigLoader.getInstance().getAdNativeButtonStyleConf();
            Map<String, AdStyleConfig> adStyles = parseAdStyleMap(adStyleConf);
            if (adStyles == null || adStyles.isEmpty()) {
                return null; // 无配置
            }

            // Only the part before the first "#" is matched, trimmed; for "native2#3" the probe is
            // "native2".
            String probeUnitId = unitId.split("#")[0].trim();

            // 检查是否有完整匹配
            AdStyleConfig config = adStyles.get(probeUnitId);
            if (config != null) {
                return config;
            }

            // 尝试所有unitId (key包含多个key)
            for (Map.Entry<String, AdStyleConfig> entry : adStyles.entrySet()) {
                // Compound keys are scanned in the map's iteration order, so an id listed under
                // two keys resolves to whichever comes first in that order.
                String keys = entry.getKey();
                // "default" is skipped here and only used as the last resort below. It may itself
                // be absent, which gives null.
                if (TextUtils.isEmpty(keys) || "default".equals(keys)) {
                    continue;
                }

                // The pipe is escaped because split takes a regex. "native1|native2" yields both
                // ids, each trimmed before comparing, so the probe "native2" from the example
                // matches here.
                String[] unitIds = keys.split("\\|");
                for (String id : unitIds) {
                    if (probeUnitId.equals(id.trim())) {
                        return entry.getValue();
                    }
                }
            }

            // 无匹配选项,使用默认样式
            return adStyles.get("default");
        } catch (Exception e) {
            // Runtime errors from parsing or matching end here and yield null.
            e.printStackTrace();
        }

        return null;
    }

    public static long getCachePeriodTime() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            // Defaults to 3600000 when "cache_time" is absent or the config fails to parse.
            return jo.optLong("cache_time", 3600000L);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getCachePeriodTime", e);
        }

        return 3600000L;
    }

    public static long getDefaultTimeout() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            // Defaults to 600000 when "timeout" is absent or the config fails to parse.
            return jo.optLong("timeout", 600000L);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getDefaultTimeout", e);
        }

        return 600000L;
    }

    /**
     * "pl1" counts unconditionally and "pl2" only when the pack_feed_support_pl3 flag is on. Any
     * other value, including null, gives false.
     */
    public static boolean isPackFeedPlacement(String placement) {
        if ("pl1".equals(placement)) {
            return true;
        }

        return isPackFeedSupportPl3() && "pl2".equals(placement);
    }

    /**
     * The literals sit on the left of equals, so a null placement simply returns false.
     */
    public static boolean isStickerFeedPlacement(String placement) {
        return "sl1".equals(placement) || "sl2".equals(placement);
    }

    public static boolean isPackFeedSupportPl3() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return conf.optBoolean("pack_feed_support_pl3", false);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getAdRefreshInterval", e);
        }

        return false;
    }

    public static boolean isPackFeedChainPreloadEnabled() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return conf.optBoolean("pl_chain_preload_enable", false);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "isPackFeedChainPreloadEnable", e);
        }

        return false;
    }

    public static boolean isStickerFeedChainPreloadEnabled() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return conf.optBoolean("sl_chain_preload_enable", false);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "isStickerFeedChainPreloadEnable", e);
        }

        return false;
    }

    /**
     * Reads the "pdd1" object as an enable flag and a style number, with style defaulting to 0
     * through optInt. If "pdd1" is absent, optJSONObject returns null, the next call throws, and
     * the catch returns (false, 0), the same as a disabled entry.
     */
    public static Pair<Boolean, Integer> getPdd1Config() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            JSONObject pdd1Conf = conf.optJSONObject("pdd1");
            boolean enable = pdd1Conf.optBoolean("enable", false);
            int style = pdd1Conf.optInt("style");
            return new Pair<>(enable, style);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getDefaultTimeout", e);
        }

        return new Pair<>(false, 0);
    }

    /**
     * Unlike the JSON getters, this and getSecondaryAdInterval have no try block, so exceptions
     * from RemoteConfigLoader propagate to the caller.
     */
    public static long getPrimaryAdInterval() {
        return RemoteConfigLoader.getInstance().getPageChangeAdBegin();
    }

    public static long getSecondaryAdInterval() {
        return RemoteConfigLoader.getInstance().getPageChangeAdRate();
    }

    /**
     * Same shape as getPdd1Config, but read from the "sdd1" object.
     */
    public static Pair<Boolean, Integer> getSdd1Config() {
        try {
            JSONObject conf = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            JSONObject pdd1Conf = conf.optJSONObject("sdd1");
            boolean enable = pdd1Conf.optBoolean("enable", false);
            int style = pdd1Conf.optInt("style");
            return new Pair<>(enable, style);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getDefaultTimeout", e);
        }

        return new Pair<>(false, 0);
    }

    /**
     * 根据远程配置获取广告用户分组.
     *
     * @return 广告分组名
     */
    public static String getAdUserGroup(AdInfo adInfo) {
        // The config is keyed by the ad's pid; with no config at all, or no entry for that pid,
        // the method returns null.
        try {
            Logger2.debug("AD.AdConfig", "getAdUserGroup -> start");
            String confJson = RemoteConfigLoader.getInstance().getAdUserGroupConf();
            if (TextUtils.isEmpty(confJson)) {
                Logger2.debug("AD.AdConfig", "getAdUserGroup -> no config");
                return null;
            }

            JSONObject conf = new JSONObject(confJson);
            String key = adInfo.getPid();
            if (!conf.has(key)) {
                Logger2.debug("AD.AdConfig", "getAdUserGroup -> no key : " + key);
                return null;
            }

            // 获取最近的PAM数据
            boolean isLifetimeValue = conf.optBoolean("lifetimeValue", false);
            // The lifetimeValue flag is read from the top level of the config, not from the pid's
            // sub-object, so it applies to every pid. A null result from PamValueUtils takes the
            // default-group branch below.
            Double lastVal = PamValueUtils.get(key, isLifetimeValue);
            JSONObject subConf = conf.optJSONObject(key);
            // optString gives an empty string when defaultGroup is absent, which the null branch
            // turns into null.
            String defGroup = subConf.optString("defaultGroup");

            Logger2.debug("AD.AdConfig", "getAdUserGroup -> last value : " + lastVal);

            // 匹配条件和分组名: 条件列表按顺序匹配, 匹配到第一个就返回
            if (lastVal == null) {
                // 无PAM数据, 走默认分组
                // 有默认分组
                if (!TextUtils.isEmpty(defGroup)) {
                    return defGroup;
                }

                // 无默认分组
                return null;
            } else {
                // Entries are tried in array order and the first matching range wins.
                JSONArray userGroups = subConf.optJSONArray("userGroup");
                for (int i = 0; userGroups != null && i < userGroups.length(); i++) {
                    JSONObject item = userGroups.optJSONObject(i);
                    JSONArray range = item.optJSONArray("range");
                    String name = item.optString("value");
                    double left = range.optDouble(0);
                    double right = range.optDouble(1);
                    // Ranges are half-open: range [0, 5] matches 0 up to but not including 5, so 5
                    // moves on to the next entry. A one-element range makes optDouble(1) NaN, and
                    // every comparison with NaN is false, so that entry never matches. An entry
                    // without "range" throws, and the catch returns null.
                    if (lastVal >= left && lastVal < right) {
                        Logger2.debug("AD.AdConfig", "getAdUserGroup -> " + lastVal + " : " + name);
                        return name;
                    }
                }

                // no matches
                Logger2.debug("AD.AdConfig", "getAdUserGroup -> " + lastVal + " : " + defGroup + "(default)");
                // When no range matched, defGroup is returned even if empty, so this path can
                // return an empty string where the no-data path returns null.
                return defGroup;
            }
        } catch (Exception e) {
            // Errors are logged only at debug level here, and the method returns null.
            Logger2.debug("AD.AdConfig", "getAdUserGroup : " + adInfo.getPid() + " -> null");
        }

        return null;
    }

    /**
     * Moshi builds a Map<String, AdStyleConfig> adapter from the parameterized type. Input that
     * raises IOException yields an empty map, which the caller treats as no config; other
     * exceptions propagate to the caller's catch.
     */
    private static Map<String, AdStyleConfig> parseAdStyleMap(String adStyleConfigJsonString) {
        try {
            Moshi moshi = new Moshi.Builder().build();
            Type type = Types.newParameterizedType(Map.class, String.class, AdStyleConfig.class);
            JsonAdapter<Map<String, AdStyleConfig>> jsonAdapter = moshi.adapter(type);
            return jsonAdapter.fromJson(adStyleConfigJsonString);
        } catch (IOException e) {
        }

        return Collections.emptyMap();
    }

    /**
     * Defaults to Integer.MAX_VALUE, widened to long.
     */
    public static long getOpenAdInterval() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return jo.optLong("open_ad_interval", Integer.MAX_VALUE);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getOpenAdInterval", e);
        }

        return Integer.MAX_VALUE;
    }

    public static long getMiAdShowInterval() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            // Defaults to 600000 when "mi_ad_interval" is absent or the config fails to parse.
            return jo.optLong("mi_ad_interval", 600000L);
        } catch (Exception e) {
            Logger2.error("AD.AdConfig", "getMIAdShowInterval", e);
        }

        return 600000L;
    }

    
    /**
     * getLong, unlike optLong, throws when the key is absent or not numeric, and the empty catch
     * turns that into the default 2. The long is narrowed to int, so values beyond int range keep
     * only their low 32 bits.
     */
    public static int getPdAdShowBegin() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("pd_ad_show_begin") ;
        } catch (Exception e) {
        }

        return 2;
    }

    /**
     * Same pattern as getPdAdShowBegin for "pd_ad_show_interval", default 2.
     */
    public static int getPdAdShowInterval() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("pd_ad_show_interval") ;
        } catch (Exception e) {
        }

        return 2;
    }

    /**
     * Same pattern for "pac_ad_show_begin", default 2.
     */
    public static int getPacAdShowBegin() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("pac_ad_show_begin") ;
        } catch (Exception e) {
        }

        return 2;
    }

    /**
     * Same pattern for "pac_ad_show_interval", but the default is 3.
     */
    public static int getPacAdShowInterval() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("pac_ad_show_interval") ;
        } catch (Exception e) {
        }

        return 3;
    }

    /**
     * Same pattern for "sd_ad_show_begin", default 2.
     */
    public static int getSdAdShowBegin() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("sd_ad_show_begin") ;
        } catch (Exception e) {
        }

        return 2;
    }

    /**
     * Same pattern for "sd_ad_show_interval", default 2.
     */
    public static int getSdAdShowInterval() {
        try {
            JSONObject jo = new JSONObject(RemoteConfigLoader.getInstance().getAdCommonConf());
            return (int) jo.getLong("sd_ad_show_interval") ;
        } catch (Exception e) {
        }

        return 2;
    }
}
