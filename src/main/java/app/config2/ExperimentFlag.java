/*
 * Named remote experiment switches, each bound to a config key. Every query reads that key's long
 * value afresh from the remote config loader and compares it with 0 or a small integer.
 */
package app.config2;

/**
 * 后台实验开关
 */
public enum ExperimentFlag {
    STICKER_DETAILS_DOWNLOAD("sticker_details_download"),
    PREVIEW_DETAILS_DOWNLOAD("preview_details_download"),
    COLLECTION_V2("collection_v2"),
    BOX_PACK_ADD_STRATEGY("box_pack_add_strategy"),
    NGALLERY_INLET("ngallery_inlet"),
    MAKER_EMOTION_ENTRACE("maker_emotion_entrace"),
    SP_DIY_NOLIMIT("sp_diy_no_limit"),
    NGALLERY_TEMPLATE_ENABLED("ngallery_template_enabled"),
    NGALLERY_SIMPLE_MAKER_ENABLE("ngallery_simple_maker_enable"),
    INPUT_SUGGEST_ENABLE("input_suggest_enable"),
    SEARCH_PACK_ITEM_STYLE("search_pack_item_style"),
    MAIN_SEARCH_STYLE("main_search_style"),
    PD_SIMPLE_STYLE("pd_simple_style"),
    SD_SIMPLE_STYLE("sd_simple_style"),
    ;

    private long cachedValue;

    private final String key;

    ExperimentFlag(String key) {
        this.key = key;
        this.cachedValue = -1L;
    }

    /**
     * Nothing is cached here: each call goes to the loader, so results follow the latest loaded
     * config.
     */
    public final long getValue() {
        return RemoteConfigLoader.getInstance().getLongConfig(key);
    }

    public final boolean isDefaultValue() {
        return getValue() == 0L;
    }

    /** A non-zero value turns the experiment on. */
    public final boolean isEnabled() {
        return !isDefaultValue();
    }

    /**
     * These checks match exactly, so a value of 5 makes isValueOne through isValueFour all false
     * while isEnabled stays true.
     */
    public final boolean isValueOne() {
        return getValue() == 1L;
    }

    public final boolean isValueTwo() {
        return getValue() == 2L;
    }

    public final boolean isValueThree() {
        return getValue() == 3L;
    }

    public final boolean isValueFour() {
        return getValue() == 4L;
    }
}
