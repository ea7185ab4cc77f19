/*
 * Reads remote-config JSON to choose sticker promotion links and a probabilistic diy spread, and
 * opens promotion URLs. getSpreadInfo matches sticker fields against config entries and builds a
 * URL with the sticker id substituted. shouldSpreadFor returns a flag cached in AppContext under a
 * diy key, otherwise it rolls against the configured percent. jumpToUrl fills in missing utm
 * parameters, posts an event and opens the link. The enabled flag and the parsed diy config are
 * each read once and then kept for the life of the object.
 */
package app.spread

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import core.AppContext
import app.event.EventBus
import app.event.MsgEvent
import app.sticker5.ServiceLocator
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.utils.StringUtils
import log.Logger2
import org.json.JSONArray
import org.json.JSONObject
import remoteconfig.AppConfig
import kotlin.random.Random

object SpreadHelper {

private val lazySpreadDiy by lazy { loadSpreadDiy() }
private val lazyEnabled by lazy { isSpreadEnabled() }


@JvmStatic
fun getCachedDiyFlag(diyKey: String?): Boolean? {
    Logger2.debug("SdSpreadHelper", "获取extra diy key = $diyKey")
    // For example, diyKey "pack1" reads "pack1,diyFlag". A null key, or a stored value that is not
    // a Boolean, gives null.
    return (diyKey ?: return null)?.let { AppContext.getValue("$it,diyFlag") } as? Boolean
}

@JvmStatic
fun saveDiyFlag(diyKey: String, flag: Boolean) {
    // Uses the same key format as getCachedDiyFlag, so a saved flag replaces the random roll in
    // shouldSpreadFor.
    AppContext.putValue("$diyKey,diyFlag", flag)
}

@JvmStatic
fun isSpreadDiyEnabled(): Boolean = lazyEnabled

@JvmStatic
fun getSpreadInfo(sticker: JSONObject?): SpreadInfo? {
    sticker ?: return null
    try {
        // An empty config counts as absent. A null config throws on the non-null assertion and is
        // caught below, giving null.
        val sdSpread =
            ServiceLocator.getService(AppConfig::class.java)
                .getSdSpreadConfig()!!
                .takeIf { it.isNotEmpty() }
        Logger2.debug("SdSpreadHelper", "sd spread = $sdSpread")
        sdSpread ?: return null
        val array = JSONArray(sdSpread)
        var info: SpreadInfo? = null
        val stickerId = sticker.optString("id", "")
        for (i in 0 until array.length()) {
            val model = array.getJSONObject(i) ?: continue
            var key: String? = null
            var value: String? = null
            // Each entry runs inside runCatching, so an entry that throws, for example one missing
            // "url", skips only that entry.
            kotlin.runCatching {
                key = model.optString("key")
                value = model.optString("value")
                // Field values are compared as strings. With entry key "category", value "cats",
                // url "u/{stickerId}" and a sticker whose id is "42" and category is "cats", the
                // url becomes "u/42".
                if (sticker.optString(key) != value) {
                    return@runCatching
                }
                var url = model.getString("url")
                if (TextUtils.isEmpty(url)) {
                    return@runCatching
                }
                url = url.replace("{stickerId}", stickerId)
                info = SpreadInfo(key!!, value!!, url!!)
            }
            // The first matching entry wins.
            if (info != null) break
        }
        if (info != null) {
            val key = info!!.key
            val url = info!!.url
            // An entry with no key and no value matches any sticker that lacks a field named "",
            // because both sides read as empty; this check rejects it for its empty key.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
                return info
            }
        }
    } catch (e: Exception) {
        Logger2.e("SdSpreadHelper", "setSdSpread: error = ", e)
    }
    return null
}

/**
 * Missing, empty or non-numeric position or percent makes this return null.
 */
private fun parseSpreadDiy(): SpreadDiy? {
    try {
        val config =
            ServiceLocator.getService(AppConfig::class.java).getSpreadDiyConfig()
        config
            ?.takeUnless {
                StringUtils.isEmpty(it)
            }
            ?.let {
                val obj = JSONObject(it)
                val position = obj.getString("position")
                val percent = obj.getString("percent")
                if (!StringUtils.isEmpty(position) && !StringUtils.isEmpty(percent)) {
                    return SpreadDiy(position.toInt(), percent.toDouble())
                }
            }
    } catch (t: Throwable) {
        // a malformed config means no spread diy
    }
    return null
}

@JvmStatic
fun shouldSpread(spreadDiy: SpreadDiy): Boolean {
    // With no diy key the cache lookup is null, so every call rolls afresh.
    return shouldSpreadFor(spreadDiy)
}

@JvmStatic
fun shouldSpreadFor(spreadDiy: SpreadDiy, diyKey: String? = null): Boolean {
    val cached = getCachedDiyFlag(diyKey)
    if (cached != null) {
        Logger2.debug("SdSpreadHelper", "spreadDiy 概率 缓存 : " + cached)
        return cached
    }
    val percent = spreadDiy.percent
    // nextDouble is in [0,1). With percent 0.3, a roll of 0.25 spreads and a roll of 0.31 does
    // not. A percent of 1 or more always spreads. The result is not cached here; a caller must use
    // saveDiyFlag to keep it stable.
    val roll = Random.nextDouble()
    Logger2.debug("SdSpreadHelper", "spreadDiy 概率 RC：$percent")
    Logger2.debug("SdSpreadHelper", "spreadDiy 概率 随机：$roll")
    return roll <= percent
}

private fun isSpreadEnabled(): Boolean {
    return ServiceLocator.getService(AppConfig::class.java)
        .isSdSpreadEnabled()
}

@JvmStatic
fun jumpToUrl(activity: Activity?, url: String?) {
    activity ?: return
    url ?: return
    if (url.isEmpty()) return
    try {
        Logger2.debug("SdSpreadHelper", "jump url = $url")
        val uri = Uri.parse(url)
        val jumpUri = appendUtmParams(uri)
        val intent = Intent(Intent.ACTION_VIEW, jumpUri)
        // The event is posted before startActivity, so it fires even when opening the intent then
        // throws and is ignored.
        EventBus.getInstance().post(MsgEvent(ServiceLocator.getService(AppConfig::class.java).getSpreadJumpEvent(), ""))
        Logger2.debug("SdSpreadHelper", "jump: $jumpUri")
        activity.startActivity(intent)
    } catch (e: Throwable) {
        // a failed jump is ignored
    }
}

/**
 * Existing non-blank utm_source and utm_medium are kept; only a missing or blank one gains a
 * default. A URI with utm_source=x keeps x and gains utm_medium=SD2nd.
 */
private fun appendUtmParams(uri: Uri): Uri {
    val builder = uri.buildUpon()
    val source = uri.getQueryParameter("utm_source")
    if (source.isNullOrBlank()) {
        builder.appendQueryParameter("utm_source", AppContext.getContext().resources.getString(R.string.utm_source_name))
    }
    val medium = uri.getQueryParameter("utm_medium")
    if (medium.isNullOrBlank()) {
        builder.appendQueryParameter("utm_medium", "SD2nd")
    }
    return builder.build()
}

private fun loadSpreadDiy(): SpreadDiy? {
    return parseSpreadDiy()
}

fun getSpreadDiy(): SpreadDiy? {
    return lazySpreadDiy
}

/**
 * percent is compared directly against a roll in [0,1), so it acts as a probability.
 */
data class SpreadDiy(val position: Int, val percent: Double)

data class SpreadInfo(val key: String, val value: String, val url: String)
}
