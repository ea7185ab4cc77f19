/*
 * Strips deprecated events and deprecated parameters from app-event data, using rules parsed from
 * a settings JSON string. enable() sets the enabled flag and loads the rules. Until then, both
 * removal methods return without touching their input. The JSON maps each event name to an object.
 * Entries flagged is_deprecated_event go into a name set that removeDeprecatedEvents checks. Other
 * entries become per-event parameter lists that removeDeprecatedParams uses. The rule list and the
 * name set are shared state that loadRules fills.
 */
package app.events.deprecation

import com.facebook.FacebookSdk
import com.facebook.appevents.d_2
import com.facebook.internal.A_2
import com.facebook.internal.U_2
import org.json.JSONObject
import crash.shield.a_2

/**
 * 已弃用事件过滤器：从事件中移除已弃用的事件和参数
 */
object DeprecatedEventFilter {

    /**
     * Pairs an event name with the parameter keys to drop from that event; setDeprecateParams
     * replaces the list after construction.
     */
    class DeprecatedEventRule(private var eventName: String, private var deprecateParams: List<String>) {
        fun getDeprecateParams() = deprecateParams
        fun getEventName() = eventName
        fun setDeprecateParams(deprecateParams: List<String>) {
            this.deprecateParams = deprecateParams
        }
    }

    private var enabled = false
    private val rules = ArrayList<DeprecatedEventRule>()
    private val deprecatedEventNames = HashSet<String>()

    @JvmStatic
    fun enable() {
        if (a_2.d(DeprecatedEventFilter::class.java)) return
        try {
            enabled = true
            loadRules()
        } catch (t: Throwable) {
            a_2.b(t, DeprecatedEventFilter::class.java)
        }
    }

    @Synchronized
    private fun loadRules() {
        if (a_2.d(this)) return
        try {
            val appSettings =
                A_2.q(FacebookSdk.getApplicationId(), false) ?: return
            val rulesJSONStr = appSettings.l()
            if (rulesJSONStr != null && rulesJSONStr.isNotEmpty()) {
                val rulesJSON = JSONObject(rulesJSONStr)
                // Only the parameter rules are reset here; deprecatedEventNames is not cleared, so
                // names from earlier loads stay in the set.
                rules.clear()
                val iter = rulesJSON.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val ruleJSON = rulesJSON.getJSONObject(key)
                    if (ruleJSON != null) {
                        // optBoolean gives false when the key is missing, so such an entry is
                        // treated as a parameter rule.
                        val isDeprecated = ruleJSON.optBoolean("is_deprecated_event")
                        if (isDeprecated) {
                            deprecatedEventNames.add(key)
                        } else {
                            val deprecateParamsJSON = ruleJSON.optJSONArray("deprecated_param")
                            // The rule starts with this empty list, so an entry without
                            // deprecated_param still yields a rule that removes nothing.
                            val deprecatedParams = ArrayList<String>()
                            val rule = DeprecatedEventRule(key, deprecatedParams)
                            if (deprecateParamsJSON != null) {
                                rule.setDeprecateParams(
                                    U_2.n(
                                        deprecateParamsJSON
                                    )
                                )
                            }
                            rules.add(rule)
                        }
                    }
                }
            }
        } catch (ignore: Exception) {
        } catch (t: Throwable) {
            a_2.b(t, this)
        }
    }

    @JvmStatic
    fun removeDeprecatedParams(parameters: MutableMap<String, Any?>, eventName: String) {
        if (a_2.d(DeprecatedEventFilter::class.java)) return
        try {
            if (!enabled) return
            // Keys are copied so that removing entries from parameters does not disturb the loop.
            // Rules are copied so that a loadRules clearing the list cannot affect it. Example: a
            // rule for "purchase" with ["a"], applied to {a, b} on "purchase", leaves {b}.
            val params = ArrayList(parameters.keys)
            val rulesCopy = ArrayList(rules)
            for (rule in rulesCopy) {
                if (rule.getEventName() != eventName) {
                    continue
                }
                for (param in params) {
                    if (rule.getDeprecateParams().contains(param)) {
                        parameters.remove(param)
                    }
                }
            }
        } catch (t: Throwable) {
            a_2.b(t, DeprecatedEventFilter::class.java)
        }
    }

    @JvmStatic
    fun removeDeprecatedEvents(events: MutableList<d_2>) {
        if (a_2.d(DeprecatedEventFilter::class.java)) return
        try {
            if (!enabled) return
            // Removal goes through the iterator so the list can shrink during traversal; an event
            // is dropped when e.k() is in the deprecated name set.
            val iter = events.iterator()
            while (iter.hasNext()) {
                val e = iter.next()
                if (deprecatedEventNames.contains(e.k())) {
                    iter.remove()
                }
            }
        } catch (t: Throwable) {
            a_2.b(t, DeprecatedEventFilter::class.java)
        }
    }
}
