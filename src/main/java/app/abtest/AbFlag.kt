/*
 * Each constant resolves an experiment value: a long stored locally under "super_man:" plus its
 * key overrides the remote config value for the same key. Only 1 counts as enabled.
 */
package app.abtest

import app.config2.RemoteConfigLoader
import app.storage.PreferenceStore
import log.Logger2

enum class AbFlag(private val key: String, private val localExp: String = key) {

    EMOJI_MAKER_DONE_AD_OPEN("emoji_maker_done_open_ad_immediate"),

    EMOJI_MAKER_DONE_AD_BADGE_VISIBLE("emoji_maker_done_ad_badge_visible"),

    EMOJI_MAKER_RANDOM_ANIMATION_ENABLED("emoji_maker_random_animation_enabled"),

    EMOJI_MAKER_RANDOM_LAYER_OPT_ENABLED("emoji_maker_random_layer_opt_enabled"),

    EMOJI_MAKER_LAYER_LAYOUT_STYLE("emoji_maker_layer_layout_style");

    /**
     * -1 means no local override. The value is read only in init, so later preference writes are
     * not seen by this instance.
     */
    private var cachedType: Long = -1L

    init {
        refreshType()
    }

    private fun refreshType() {
        cachedType = PreferenceStore.getInstance()
            .getLong("super_man:$key", -1L)
    }

    fun getType(): Long {
        var type = cachedType
        if (type == -1L) {
            type = RemoteConfigLoader.getInstance()
                .getLongConfig(key)
        }
        Logger2.d("ABConfig", "getType By $key -> $type")
        return type
    }

    fun isEnabled(): Boolean {
        return getType() == 1L
    }
}
