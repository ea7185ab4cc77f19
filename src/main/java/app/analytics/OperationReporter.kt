/*
 * Matches analytics events against a remote-config JSON and, for each matching rule, posts that
 * rule's action name to a per-user behaviour endpoint. report drops calls with no config or no
 * event id, then hands reportIfMatched to ThreadUtils.execute. reportIfMatched parses the config,
 * walks the rule array stored under the event id, and sends through reportWithLimit and
 * sendOperation. A daily counter in PreferenceStore, made of a time stamp and a count, caps sends
 * within a 24-hour window. resetCountersIfExpired updates that counter after each send attempt.
 */
package app.analytics

import android.text.TextUtils
import app.network.AppConfig
import com.calrolin.common.utils.ThreadUtils
import com.calrolin.uc.UserCenter
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.StringUtils
import log.Logger2
import org.json.JSONObject
import remoteconfig.RemoteConfigHelper
import app.sticker5.ServiceLocator
import app.storage.PreferenceStore

object OperationReporter {

    private const val ONE_MINUTE_MS = 60 * 1000L
    private const val ONE_HOUR_MS = 60 * ONE_MINUTE_MS
    private const val ONE_DAY_MS = 24 * ONE_HOUR_MS

    const val DEFAULT_MAX_TIMES = 8

    /**
     * Read once on first use and kept for the life of the process, so a config that changes later
     * is not seen by report or reportIfMatched.
     */
    private val configLazy by lazy { loadConfigJson() }

    @JvmStatic
    fun report(eventId: String?, rcParams: HashMap<String, String>?) {
        val configJson = getConfigJson()
        if (configJson.isNullOrEmpty()) {
            logi("rc没有开")
            return
        }
        if (eventId.isNullOrEmpty()) {
            logi("事件id为空")
            return
        }
        // Parsing and matching run inside ThreadUtils.execute, so report returns before any rule
        // is checked.
        ThreadUtils.execute(Runnable {
            // 判断该事件是否配置了需要上报
            reportIfMatched(eventId, rcParams)
        })
    }

    private fun reportIfMatched(name: String, rcParams: HashMap<String, String>?) {
        try {
            val configJson = getConfigJson()
            val jsonObject = JSONObject(configJson)

            val array = jsonObject.optJSONArray(name)
            val timesString = jsonObject.optString("api_action_times")
            // 次数限制，未配置时为 -1 表示不限制
            val maxTimes = timesString.toIntOrNull() ?: -1

            // The config maps each event id to an array of rule objects; an event id with no
            // array, or an empty one, sends nothing.
            if (array == null || array.length() == 0) {
                Logger2.debug("TAG", "key = $name 未配置有效数组")
                return
            }

            val length = array.length()
            logi("key = $name array length = $length")
            for (position in 0 until length) {
                val jsonObjectAtPosition = array.optJSONObject(position)
                if (jsonObjectAtPosition == null) {
                    logi("key = $name 节点为空 position = $position")
                    continue
                }
                val action = jsonObjectAtPosition.optString("api_action_name")
                if (action.isNullOrEmpty()) {
                    logi("key = $name 没有配置action 无效配置")
                    continue
                }

                // 配置就是个空节点配置了action
                jsonObjectAtPosition.remove("api_action_name")
                // Removing the action key leaves only the parameter conditions. A rule like
                // {"api_action_name":"open"} becomes empty and matches every call of this event,
                // with or without rcParams.
                if (jsonObjectAtPosition.length() == 0) {
                    reportWithLimit(action, maxTimes)
                    logi("key = $name 需要上报 原因：节点只配置了action = $action")
                    resetCountersIfExpired()
                    continue
                }
                // 配置了其他参数，和事件中传的rc对比
                val rcKeyItr = jsonObjectAtPosition.keys()
                // A rule with conditions never matches when the event brings no parameters.
                if (rcParams == null || rcParams.isEmpty()) {
                    logi("key = $name 不上报 原因：rc有配置参数而本次事件没有传参")
                } else {
                    // 遍历所有rc key判断是否需要上报
                    // 是否存在配置的rckey与事件rckey不一致
                    var isKeyMatched = true
                    // 是否存在配置的rckey对应的value与事件rckey的value不一致
                    var isValueMatched = true
                    // Every remaining key must be present in rcParams with a value equal under
                    // StringUtils.equalsText, and the first miss stops the loop. Keys found only
                    // in rcParams are ignored, so rule {"api_action_name":"open","tab":"home"}
                    // matches params {tab=home, from=push} and sends "open". Several rules in one
                    // array can each send.
                    while (rcKeyItr.hasNext()) {
                        val rcKey = rcKeyItr.next()
                        if (rcParams.containsKey(rcKey)) {
                            val jsonRcValue = jsonObjectAtPosition.optString(rcKey)
                            val rcValue = rcParams[rcKey]
                            if (!StringUtils.equalsText(jsonRcValue, rcValue)) {
                                isValueMatched = false
                                break
                            }
                        } else {
                            isKeyMatched = false
                            break
                        }
                    }
                    if (isKeyMatched) {
                        if (isValueMatched) {
                            reportWithLimit(action, maxTimes)
                            logi("key = $name 需要上报 原因：rc key匹配事件key action = $action")
                            resetCountersIfExpired()
                        } else {
                            logi("key = $name 不上报 原因：rc配置参数中，有与本次事件传参不匹配的value")
                        }
                    } else {
                        logi("key = $name 不上报 原因：rc配置参数中，有与本次事件传参不匹配的key")
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun loadConfigJson(): String? {
        return RemoteConfigHelper.eventOperationConfig
    }

    private fun getConfigJson(): String? {
        return configLazy
    }

    /**
     * A missing stamp, or one older than ONE_DAY_MS, counts as a fresh window with count 0.
     * Otherwise the stored count is compared with max, and a max of -1 skips the check. With max 8
     * and a stored count of 9 inside the window, nothing is sent.
     */
    private fun reportWithLimit(name: String, max: Int) {
        val lastUpdateTime = PreferenceStore.getInstance()
            .getLong(PrefKeyToTime, -1)
        val windowExpired = lastUpdateTime == -1L ||
            System.currentTimeMillis() - lastUpdateTime > ONE_DAY_MS
        val count = if (windowExpired) 0 else PreferenceStore.getInstance()
            .getInt(PrefkeyToCount, 0)
        if (max != -1 && count > max) {
            logi("上报次数受限 name = $name maxTimes = $max")
            return
        }
        sendOperation(name)
    }

    /**
     * Starts a new window, storing the current time and count 0, when no stamp exists or the stamp
     * is over a day old, then calls increment on the count. It runs after reportWithLimit whether
     * or not that call sent.
     */
    private fun resetCountersIfExpired() {
        val lastUpdateTime = PreferenceStore.getInstance()
            .getLong(PrefKeyToTime, -1)
        val currentTime = System.currentTimeMillis()
        if (lastUpdateTime == -1L) {
            PreferenceStore.getInstance()
                .put(PrefKeyToTime, currentTime)
            PreferenceStore.getInstance()
                .put(PrefkeyToCount, 0)
        } else if (currentTime - lastUpdateTime > ONE_DAY_MS) {
            PreferenceStore.getInstance()
                .put(PrefKeyToTime, currentTime)
            PreferenceStore.getInstance()
                .put(PrefkeyToCount, 0)
        }
        PreferenceStore.getInstance()
            .increment(PrefkeyToCount)
    }

    private const val PrefkeyToCount = "EVENT_OPERATION_COUNT_KEY"
    private const val PrefKeyToTime = "EVENT_OPERATION_TIME_KEY"

    /**
     * The user id fills the {userId} placeholder in the path. The body carries the action, the app
     * name from AppConfig and a token taken from the stored device_id.
     */
    private fun sendOperation(action: String) {
        val pathParams = HashMap<String, String>()
        pathParams["userId"] = UserCenter.getInstance().userOrFake.id
        val bodyParams = HashMap<String, String>()
        bodyParams["operation"] = action
        val appConfig: AppConfig = ServiceLocator.getService(
            AppConfig::class.java
        )
        bodyParams["app"] = appConfig.getAppName()
        val deviceId = PreferenceStore.getInstance()
            .getString("device_id", "null")
        // An empty stored device_id is sent as "NaN"; when none is stored, the default "null"
        // string is sent as is.
        bodyParams["token"] = if (TextUtils.isEmpty(deviceId)) "NaN" else deviceId
        val headers = HashMap<String, String>()
        // The client_ver header is added only when HttpApiHelper reports package injection as not
        // enabled.
        if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
            headers["client_ver"] = ServiceLocator.getService(
                remoteconfig.AppConfig::class.java
            )
                .getClientVersion()
        }
        val url = "/r/u/users/{userId}/behaviour"
        HttpApiHelper.post(
            url, headers, bodyParams, pathParams,
            false, 0, ReportCallback()
        )
    }

    /**
     * Only logs the outcome; a failed post is not retried and leaves the counter as it is.
     */
    internal class ReportCallback : ResultCallback {
        override fun onSuccess(result: Result) {
            logi("上报接口请求 返回成功 ")
        }

        override fun onFailure(result: Result) {
            logi("上报接口请求 返回失败 ")
        }
    }

    private fun logi(msg: String?) {
        Logger2.debug("AnaOperation", msg ?: "")
    }
}
