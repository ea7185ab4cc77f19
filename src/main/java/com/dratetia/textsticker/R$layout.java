/*
 * Lists the layout resource IDs, written in decimal, that can be passed to calls such as
 * Activity.setContentView or LayoutInflater.inflate to build a screen from its layout file. In hex
 * the first value 2131558871 is 0x7f0d01d7, so every entry has package byte 0x7f and type byte
 * 0x0d and differs only in the entry index, which rises by one per line from 0x01d7 to 0x0205.
 */
package com.dratetia.textsticker;

public final class R$layout {
    public static final int mbridge_activity = 2131558871;
    public static final int mbridge_alertview_layout = 2131558872;
    /**
     * This layout shares its name with the view ID mbridge_bt_container in R$id (0x7f0a0469);
     * names may repeat across resource types because the type byte keeps the values apart.
     */
    public static final int mbridge_bt_container = 2131558873;
    public static final int mbridge_cm_alertview = 2131558874;
    public static final int mbridge_cm_feedback_notice_layout = 2131558875;
    public static final int mbridge_cm_feedbackview = 2131558876;
    public static final int mbridge_cm_loading_layout = 2131558877;
    public static final int mbridge_interstitial_activity = 2131558878;
    public static final int mbridge_more_offer_activity = 2131558879;
    public static final int mbridge_nativex_fullbasescreen = 2131558880;
    public static final int mbridge_nativex_fullscreen_top = 2131558881;
    public static final int mbridge_nativex_mbmediaview = 2131558882;
    public static final int mbridge_nativex_playerview = 2131558883;
    public static final int mbridge_order_layout_item = 2131558884;
    public static final int mbridge_order_layout_list_landscape = 2131558885;
    public static final int mbridge_order_layout_list_portrait = 2131558886;
    public static final int mbridge_playercommon_player_view = 2131558887;
    public static final int mbridge_reward_activity_video_templete = 2131558888;
    public static final int mbridge_reward_activity_video_templete_transparent = 2131558889;
    public static final int mbridge_reward_clickable_cta = 2131558890;
    public static final int mbridge_reward_end_card_layout_landscape = 2131558891;
    /**
     * Numeric suffixes such as _1302 are part of the name and must be used as written; the
     * suffixed layout is a separate resource whose index is one above its unsuffixed sibling,
     * 2131558892 against 2131558891.
     */
    public static final int mbridge_reward_end_card_layout_landscape_1302 = 2131558892;
    public static final int mbridge_reward_end_card_layout_portrait = 2131558893;
    public static final int mbridge_reward_end_card_layout_portrait_1302 = 2131558894;
    public static final int mbridge_reward_end_card_more_offer_item = 2131558895;
    public static final int mbridge_reward_endcard_h5 = 2131558896;
    public static final int mbridge_reward_endcard_native_half_landscape = 2131558897;
    public static final int mbridge_reward_endcard_native_half_portrait = 2131558898;
    public static final int mbridge_reward_endcard_native_hor = 2131558899;
    public static final int mbridge_reward_endcard_native_land = 2131558900;
    public static final int mbridge_reward_endcard_vast = 2131558901;
    public static final int mbridge_reward_layer_floor = 2131558902;
    public static final int mbridge_reward_layer_floor_302 = 2131558903;
    /**
     * Sorting is by characters, not by number, so _302 comes before _5002010 and _802.
     */
    public static final int mbridge_reward_layer_floor_5002010 = 2131558904;
    public static final int mbridge_reward_layer_floor_802 = 2131558905;
    public static final int mbridge_reward_layer_floor_902 = 2131558906;
    public static final int mbridge_reward_layer_floor_904 = 2131558907;
    public static final int mbridge_reward_layer_floor_bottom = 2131558908;
    public static final int mbridge_reward_layer_floor_half_portrait = 2131558909;
    public static final int mbridge_reward_more_offer_view = 2131558910;
    public static final int mbridge_reward_videoend_cover = 2131558911;
    public static final int mbridge_reward_videoview_item = 2131558912;
    public static final int mbridge_reward_view_tag_item = 2131558913;
    public static final int mbridge_same_choice_one_layout_landscape = 2131558914;
    public static final int mbridge_same_choice_one_layout_portrait = 2131558915;
    public static final int mbridge_splash_landscape = 2131558916;
    /**
     * Last entry: 2131558917 minus the first value 2131558871 is 46, so the class holds 47
     * consecutive layout IDs.
     */
    public static final int mbridge_splash_portrait = 2131558917;
}
