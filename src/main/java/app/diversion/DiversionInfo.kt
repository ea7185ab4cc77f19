/*
 * Represents one promotion target and acts on it. The target is either an action URL or another
 * Android package. launch tries the URL first, opening it in WebViewActivity or through
 * GooglePlayHelper, and otherwise builds a store link for the target package. The getters give the
 * UI an icon, a canonical source tag taken from DiversionManager, and a pair of display flags.
 * equals and hashCode cover all five constructor fields, so instances with the same configuration
 * compare as equal.
 */
package app.diversion

import android.content.Context
import android.text.TextUtils
import core.AppContext
import com.calrolin.derivative.webview.WebViewActivity
import com.calrolin.libs.recovery.R
import java.util.Locale

class DiversionInfo(
    private val mediumKey: String,
    private val androidId: String,
    private val trackingId: String?,
    private val action: Pair<String, Boolean>,
    private val style: Int
) {

    /**
     * Same as launch with no term or campaign, so any store link carries only the package and
     * medium.
     */
    fun open(context: Context): Boolean {
        return launch(context)
    }

    /**
     * Returns true once a URL has been handed off, and false when there is nothing to open or a
     * call throws, since every exception is swallowed. A non-empty action URL always wins over the
     * package. The package route is skipped when the target is this app itself, so a DiversionInfo
     * built with fallback values opens nothing.
     */
    @JvmOverloads
    fun launch(
        context: Context,
        term: String? = null,
        campaign: String? = null
    ): Boolean {
        try {
            if (!TextUtils.isEmpty(action.first)) {
                // The second element of action selects the in-app web view when true, and
                // GooglePlayHelper.openUrl otherwise.
                if (action.second) {
                    WebViewActivity.Companion.start(context, action.first)
                } else {
                    GooglePlayHelper.openUrl(
                        context, action.first,
                        true
                    )
                }
                return true
            }
            if (!TextUtils.isEmpty(androidId)
                && !TextUtils.equals(context.packageName, androidId)
            ) {
                val builder: GooglePlayHelper.StoreUrlBuilder = GooglePlayHelper.StoreUrlBuilder()
                    .withPackageName(androidId)
                    .withMedium(source)
                if (!TextUtils.isEmpty(term)) {
                    builder.withTerm(term!!)
                }
                if (!TextUtils.isEmpty(campaign)) {
                    builder.withCampaign(campaign!!)
                }

                GooglePlayHelper.openUrl(
                    context,
                    builder.build(), true
                )
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    val packageName: String
        get() = androidId

    /**
     * Checks run in a fixed order. An exact match on one portal page URL comes first, then the
     * channel-link prefix, then any other action URL. Only with no action URL does it look up the
     * package table, using drawable c for packages not listed.
     */
    val iconRes: Int
        get() {
            if (TextUtils.equals(
                    action.first,
                    "https://www.portal-site.example/list/index.html"
                )
            ) {
                return R.drawable.d
            }
            if (!TextUtils.isEmpty(action.first)
                && action.first.startsWith("https://whatsapp.com/channel")
            ) {
                return R.drawable.n
            }
            if (!TextUtils.isEmpty(action.first)) {
                return R.drawable.g
            }
            val icon = packageIcons[androidId]?.first
            return if (icon == null) {
                R.drawable.c
            } else {
                icon
            }
        }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is DiversionInfo) {
            return false
        }

        if (mediumKey != o.mediumKey) {
            return false
        }
        if (androidId != o.androidId) {
            return false
        }
        if (trackingId != o.trackingId) {
            return false
        }
        if (action != o.action) {
            return false
        }
        return style == o.style
    }

    /**
     * Matches mediumKey against DiversionManager's tags without regard to case and returns the
     * tag's own spelling. For example, "gp-link" returns "GP-Link", and a key with no match
     * returns "UNKNOWN".
     */
    val source: String
        get() {
            for (tag in DiversionManager.getSourceTags()) {
                if (TextUtils.equals(
                        mediumKey.lowercase(Locale.ROOT),
                        tag.lowercase(Locale.ROOT)
                    )
                ) {
                    return tag
                }
            }
            return "UNKNOWN"
        }

    /**
     * With an action URL the first flag is true. The second is false for channel links or in-app
     * web view URLs: a plain external URL gives (true, true) and a web-view URL gives (true,
     * false). Without a URL, both flags say whether the target package differs from this app, so
     * the self fallback gives (false, false).
     */
    val installFlags: Pair<Boolean, Boolean>
        get() {
            if (!TextUtils.isEmpty(action.first)) {
                val b = !action.first.startsWith("https://whatsapp.com/channel") && !action.second
                return Pair(true, b)
            }
            val b = !TextUtils.equals(AppContext.getContext().packageName, androidId)
            return Pair(b, b)
        }

    override fun hashCode(): Int {
        var result = mediumKey.hashCode()
        result = 31 * result + androidId.hashCode()
        // A null trackingId adds nothing here, so it hashes as 0.
        result = 31 * result
        if (trackingId != null) {
            result += trackingId.hashCode()
        }
        result = 31 * result + action.hashCode()
        return 31 * result + style.hashCode()
    }

    override fun toString(): String {
        return "info: $source , $androidId , $trackingId , $style"
    }

    companion object {
        /**
         * Maps a package name to a pair of a drawable and a string resource. iconRes reads only
         * the drawable.
         */
        private val packageIcons: MutableMap<String, Pair<Int, Int>> = mutableMapOf(
            "com.dratetia.personal" to Pair<Int, Int>(
                R.drawable.j,
                R.string.f
            ),
            "com.dratetia.textsticker" to Pair<Int, Int>(
                R.drawable.l,
                R.string.h
            ),
            "com.style.sticker" to Pair<Int, Int>(
                R.drawable.e,
                R.string.c
            ),
            "com.style.personal" to Pair<Int, Int>(
                R.drawable.b,
                R.string.b
            ),
            "com.stickerstudio.text" to Pair<Int, Int>(
                R.drawable.a,
                R.string.a
            ),
            "com.stickerstudio.sticktok" to Pair<Int, Int>(
                R.drawable.k,
                R.string.g
            ),
            "com.stickermobi.avatarmaker" to Pair<Int, Int>(
                R.drawable.i,
                R.string.e
            ),
            "com.wastickerkit.stickerkit" to Pair<Int, Int>(
                R.drawable.h,
                R.string.d
            ),
            "com.telegramsticker.tgsticker" to Pair<Int, Int>(
                R.drawable.m,
                R.string.i
            ),
            "com.lokiai.facetoon" to Pair<Int, Int>(
                R.drawable.f,
                R.string.i
            )
        )
    }
}
