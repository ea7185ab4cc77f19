/*
 * Holds the integer view identifiers that Android layout and view code use to find widgets, one
 * public static final int per name. Each value follows the platform's 0xPPTTEEEE resource ID
 * layout: the package byte is 0x7f, the type byte is 0x0a for every entry here, and the low 16
 * bits are the entry index. The indexes run from 0x045a to 0x0514 and rise by exactly one per
 * line, so the 187 names map to 187 distinct IDs with no gaps. Nothing here holds state or runs
 * code; callers read a constant and pass it to a lookup such as View.findViewById or
 * Activity.findViewById.
 */
package com.dratetia.textsticker;

/**
 * The class only groups constants and has no instance members, so every value is reached
 * statically as R$id plus the field name; being final, it cannot be subclassed to add or shadow
 * IDs.
 */
public final class R$id {
    /**
     * Worked split of this value: 0x7f0a045a gives package 0x7f, type 0x0a and entry 0x045a, which
     * is 1114 in decimal; the next line's 0x7f0a045b is entry 1115. These fields are compile-time
     * constants, so Java copies each number into every class that reads it, and a changed value
     * reaches those classes only when they are recompiled.
     */
    public static final int mbridgeAttached = 0x7f0a045a;
    public static final int mbridgeClicked = 0x7f0a045b;
    public static final int mbridgeDetached = 0x7f0a045c;
    /**
     * The names are in character-code order and the indexes follow that order: uppercase letters
     * sort before '_', so the three camel-case names above hold the three lowest indexes and this
     * underscore name gets the next one, 0x045d.
     */
    public static final int mbridge_alertview_close_button = 0x7f0a045d;
    public static final int mbridge_alertview_contentview = 0x7f0a045e;
    public static final int mbridge_alertview_continue_button = 0x7f0a045f;
    public static final int mbridge_alertview_titleview = 0x7f0a0460;
    public static final int mbridge_animation_click_view = 0x7f0a0461;
    public static final int mbridge_bottom_finger_bg = 0x7f0a0462;
    public static final int mbridge_bottom_icon_iv = 0x7f0a0463;
    public static final int mbridge_bottom_item_rl = 0x7f0a0464;
    public static final int mbridge_bottom_iv = 0x7f0a0465;
    public static final int mbridge_bottom_play_bg = 0x7f0a0466;
    public static final int mbridge_bottom_ration = 0x7f0a0467;
    public static final int mbridge_bottom_title_tv = 0x7f0a0468;
    /**
     * A layout in R$layout has this same name with the value 0x7f0d01d9; the two stay apart
     * because their type bytes differ (0x0a here, 0x0d there), so passing this view ID where a
     * layout ID is expected looks up a different resource type.
     */
    public static final int mbridge_bt_container = 0x7f0a0469;
    public static final int mbridge_bt_container_root = 0x7f0a046a;
    public static final int mbridge_center_view = 0x7f0a046b;
    public static final int mbridge_choice_frl = 0x7f0a046c;
    public static final int mbridge_choice_one_countdown_tv = 0x7f0a046d;
    public static final int mbridge_cta_layout = 0x7f0a046e;
    public static final int mbridge_ec_layout_center = 0x7f0a046f;
    public static final int mbridge_ec_layout_top = 0x7f0a0470;
    public static final int mbridge_full_animation_content = 0x7f0a0471;
    public static final int mbridge_full_animation_player = 0x7f0a0472;
    public static final int mbridge_full_iv_close = 0x7f0a0473;
    public static final int mbridge_full_pb_loading = 0x7f0a0474;
    public static final int mbridge_full_player_parent = 0x7f0a0475;
    public static final int mbridge_full_rl_close = 0x7f0a0476;
    public static final int mbridge_full_rl_playcontainer = 0x7f0a0477;
    public static final int mbridge_full_tv_display_content = 0x7f0a0478;
    public static final int mbridge_full_tv_display_description = 0x7f0a0479;
    public static final int mbridge_full_tv_display_icon = 0x7f0a047a;
    public static final int mbridge_full_tv_display_title = 0x7f0a047b;
    public static final int mbridge_full_tv_feeds_star = 0x7f0a047c;
    public static final int mbridge_full_tv_install = 0x7f0a047d;
    public static final int mbridge_interstitial_iv_close = 0x7f0a047e;
    public static final int mbridge_interstitial_pb = 0x7f0a047f;
    /**
     * Because each field is a constant expression, a switch on View.getId() can use these names
     * directly as case labels, and the compiler rejects two labels with the same value.
     */
    public static final int mbridge_interstitial_wv = 0x7f0a0480;
    public static final int mbridge_iv_adbanner = 0x7f0a0481;
    public static final int mbridge_iv_adbanner_bg = 0x7f0a0482;
    public static final int mbridge_iv_appicon = 0x7f0a0483;
    public static final int mbridge_iv_close = 0x7f0a0484;
    public static final int mbridge_iv_flag = 0x7f0a0485;
    public static final int mbridge_iv_icon = 0x7f0a0486;
    public static final int mbridge_iv_iconbg = 0x7f0a0487;
    public static final int mbridge_iv_link = 0x7f0a0488;
    public static final int mbridge_iv_logo = 0x7f0a0489;
    public static final int mbridge_iv_pause = 0x7f0a048a;
    public static final int mbridge_iv_play = 0x7f0a048b;
    public static final int mbridge_iv_playend_pic = 0x7f0a048c;
    public static final int mbridge_iv_sound = 0x7f0a048d;
    public static final int mbridge_iv_sound_animation = 0x7f0a048e;
    public static final int mbridge_iv_vastclose = 0x7f0a048f;
    public static final int mbridge_iv_vastok = 0x7f0a0490;
    /**
     * Java field names are case-sensitive, so mixed-case names such as this one must be written
     * exactly as declared; a different casing is a different identifier and will not compile.
     */
    public static final int mbridge_layout_bottomLayout = 0x7f0a0491;
    public static final int mbridge_ll_loading = 0x7f0a0492;
    public static final int mbridge_ll_playerview_container = 0x7f0a0493;
    public static final int mbridge_lv_desc_tv = 0x7f0a0494;
    public static final int mbridge_lv_icon_iv = 0x7f0a0495;
    public static final int mbridge_lv_item_rl = 0x7f0a0496;
    public static final int mbridge_lv_iv = 0x7f0a0497;
    public static final int mbridge_lv_iv_bg = 0x7f0a0498;
    public static final int mbridge_lv_iv_burl = 0x7f0a0499;
    public static final int mbridge_lv_iv_cover = 0x7f0a049a;
    public static final int mbridge_lv_sv_starlevel = 0x7f0a049b;
    public static final int mbridge_lv_title_tv = 0x7f0a049c;
    public static final int mbridge_lv_tv_install = 0x7f0a049d;
    public static final int mbridge_more_offer_ll_item = 0x7f0a049e;
    public static final int mbridge_moreoffer_hls = 0x7f0a049f;
    public static final int mbridge_my_big_img = 0x7f0a04a0;
    public static final int mbridge_native_ec_controller = 0x7f0a04a1;
    public static final int mbridge_native_ec_layer_layout = 0x7f0a04a2;
    public static final int mbridge_native_ec_layout = 0x7f0a04a3;
    public static final int mbridge_native_ec_rl = 0x7f0a04a4;
    public static final int mbridge_native_endcard_feed_btn = 0x7f0a04a5;
    public static final int mbridge_native_order_camp_controller = 0x7f0a04a6;
    public static final int mbridge_native_order_camp_feed_btn = 0x7f0a04a7;
    public static final int mbridge_native_pb = 0x7f0a04a8;
    public static final int mbridge_native_rl_root = 0x7f0a04a9;
    public static final int mbridge_nativex_webview_layout = 0x7f0a04aa;
    public static final int mbridge_nativex_webview_layout_webview = 0x7f0a04ab;
    public static final int mbridge_order_view_h_lv = 0x7f0a04ac;
    public static final int mbridge_order_view_iv_close = 0x7f0a04ad;
    public static final int mbridge_order_view_lv = 0x7f0a04ae;
    public static final int mbridge_order_viewed_tv = 0x7f0a04af;
    public static final int mbridge_playercommon_ll_loading = 0x7f0a04b0;
    public static final int mbridge_playercommon_ll_sur_container = 0x7f0a04b1;
    public static final int mbridge_playercommon_rl_root = 0x7f0a04b2;
    /**
     * This name and the two below differ only by the suffixes Bar and Bar1, yet they are three
     * separate IDs, 0x04b3, 0x04b4 and 0x04b5, so a lookup must name the exact one the layout
     * declares.
     */
    public static final int mbridge_progress = 0x7f0a04b3;
    public static final int mbridge_progressBar = 0x7f0a04b4;
    public static final int mbridge_progressBar1 = 0x7f0a04b5;
    public static final int mbridge_reward_bottom_layout = 0x7f0a04b6;
    public static final int mbridge_reward_bottom_widget = 0x7f0a04b7;
    public static final int mbridge_reward_choice_one_like_iv = 0x7f0a04b8;
    public static final int mbridge_reward_click_tv = 0x7f0a04b9;
    public static final int mbridge_reward_cta_layout = 0x7f0a04ba;
    public static final int mbridge_reward_desc_tv = 0x7f0a04bb;
    public static final int mbridge_reward_end_card_item_iv = 0x7f0a04bc;
    public static final int mbridge_reward_end_card_item_title_tv = 0x7f0a04bd;
    public static final int mbridge_reward_end_card_like_tv = 0x7f0a04be;
    public static final int mbridge_reward_end_card_more_offer_rl = 0x7f0a04bf;
    public static final int mbridge_reward_end_card_offer_title_rl = 0x7f0a04c0;
    public static final int mbridge_reward_header_layout = 0x7f0a04c1;
    public static final int mbridge_reward_icon_riv = 0x7f0a04c2;
    public static final int mbridge_reward_logo_iv = 0x7f0a04c3;
    public static final int mbridge_reward_popview = 0x7f0a04c4;
    public static final int mbridge_reward_root_container = 0x7f0a04c5;
    public static final int mbridge_reward_scale_webview_layout = 0x7f0a04c6;
    public static final int mbridge_reward_segment_progressbar = 0x7f0a04c7;
    public static final int mbridge_reward_stars_mllv = 0x7f0a04c8;
    public static final int mbridge_reward_title_tv = 0x7f0a04c9;
    /**
     * If a value here stops matching the resource table packaged with the app, findViewById
     * searches for the wrong ID and returns null or some other view instead of the intended
     * widget.
     */
    public static final int mbridge_rl_content = 0x7f0a04ca;
    public static final int mbridge_rl_mediaview_root = 0x7f0a04cb;
    public static final int mbridge_rl_playing_close = 0x7f0a04cc;
    public static final int mbridge_sound_switch = 0x7f0a04cd;
    public static final int mbridge_splash_feedback = 0x7f0a04ce;
    public static final int mbridge_splash_iv_foregroundimage = 0x7f0a04cf;
    public static final int mbridge_splash_iv_icon = 0x7f0a04d0;
    public static final int mbridge_splash_iv_image = 0x7f0a04d1;
    public static final int mbridge_splash_iv_image_bg = 0x7f0a04d2;
    public static final int mbridge_splash_iv_link = 0x7f0a04d3;
    public static final int mbridge_splash_landscape_foreground = 0x7f0a04d4;
    public static final int mbridge_splash_layout_appinfo = 0x7f0a04d5;
    public static final int mbridge_splash_layout_foreground = 0x7f0a04d6;
    public static final int mbridge_splash_topcontroller = 0x7f0a04d7;
    public static final int mbridge_splash_tv_adcircle = 0x7f0a04d8;
    public static final int mbridge_splash_tv_adrect = 0x7f0a04d9;
    public static final int mbridge_splash_tv_app_desc = 0x7f0a04da;
    public static final int mbridge_splash_tv_appinfo = 0x7f0a04db;
    public static final int mbridge_splash_tv_click = 0x7f0a04dc;
    public static final int mbridge_splash_tv_permission = 0x7f0a04dd;
    public static final int mbridge_splash_tv_privacy = 0x7f0a04de;
    public static final int mbridge_splash_tv_skip = 0x7f0a04df;
    public static final int mbridge_splash_tv_title = 0x7f0a04e0;
    public static final int mbridge_sv_starlevel = 0x7f0a04e1;
    public static final int mbridge_tag_icon = 0x7f0a04e2;
    public static final int mbridge_tag_title = 0x7f0a04e3;
    public static final int mbridge_temp_container = 0x7f0a04e4;
    /**
     * The 'V' in textView sorts before '_', which places this entry at 0x04e5, one index ahead of
     * mbridge_text_layout, while mbridge_textureview comes after both because 'u' sorts after '_'.
     */
    public static final int mbridge_textView = 0x7f0a04e5;
    public static final int mbridge_text_layout = 0x7f0a04e6;
    public static final int mbridge_textureview = 0x7f0a04e7;
    public static final int mbridge_title_layout = 0x7f0a04e8;
    public static final int mbridge_top_control = 0x7f0a04e9;
    public static final int mbridge_top_finger_bg = 0x7f0a04ea;
    public static final int mbridge_top_icon_iv = 0x7f0a04eb;
    public static final int mbridge_top_item_rl = 0x7f0a04ec;
    public static final int mbridge_top_iv = 0x7f0a04ed;
    public static final int mbridge_top_play_bg = 0x7f0a04ee;
    public static final int mbridge_top_ration = 0x7f0a04ef;
    public static final int mbridge_top_title_tv = 0x7f0a04f0;
    public static final int mbridge_tv_appdesc = 0x7f0a04f1;
    public static final int mbridge_tv_apptitle = 0x7f0a04f2;
    public static final int mbridge_tv_count = 0x7f0a04f3;
    public static final int mbridge_tv_cta = 0x7f0a04f4;
    public static final int mbridge_tv_desc = 0x7f0a04f5;
    public static final int mbridge_tv_flag = 0x7f0a04f6;
    public static final int mbridge_tv_install = 0x7f0a04f7;
    public static final int mbridge_tv_number = 0x7f0a04f8;
    public static final int mbridge_tv_number_layout = 0x7f0a04f9;
    public static final int mbridge_tv_reward_status = 0x7f0a04fa;
    public static final int mbridge_tv_title = 0x7f0a04fb;
    public static final int mbridge_tv_vasttag = 0x7f0a04fc;
    public static final int mbridge_tv_vasttitle = 0x7f0a04fd;
    public static final int mbridge_vec_btn = 0x7f0a04fe;
    public static final int mbridge_vec_iv_close = 0x7f0a04ff;
    /**
     * The index carries from 0x04ff on the line above to 0x0500 here; only the low 16 bits change,
     * and the package and type bytes stay 0x7f and 0x0a.
     */
    public static final int mbridge_vec_iv_icon = 0x7f0a0500;
    public static final int mbridge_vec_tv_desc = 0x7f0a0501;
    public static final int mbridge_vec_tv_title = 0x7f0a0502;
    public static final int mbridge_vfpv = 0x7f0a0503;
    public static final int mbridge_vfpv_fl = 0x7f0a0504;
    /**
     * The six alertview names that start here share the prefix mbridge_video_common_alertview_,
     * and in this table each is still just its own integer.
     */
    public static final int mbridge_video_common_alertview_cancel_button = 0x7f0a0505;
    public static final int mbridge_video_common_alertview_confirm_button = 0x7f0a0506;
    public static final int mbridge_video_common_alertview_contentview = 0x7f0a0507;
    public static final int mbridge_video_common_alertview_contentview_scrollview = 0x7f0a0508;
    public static final int mbridge_video_common_alertview_private_action_button = 0x7f0a0509;
    public static final int mbridge_video_common_alertview_titleview = 0x7f0a050a;
    public static final int mbridge_video_progress_bar = 0x7f0a050b;
    public static final int mbridge_video_templete_container = 0x7f0a050c;
    public static final int mbridge_video_templete_progressbar = 0x7f0a050d;
    public static final int mbridge_video_templete_videoview = 0x7f0a050e;
    public static final int mbridge_video_templete_webview_parent = 0x7f0a050f;
    /**
     * The names mbridge_videoview_bg, mbridge_view_cover and mbridge_viewgroup_ctaroot follow
     * every mbridge_video_ name: after the shared "video", '_' sorts before 'v'. After the shared
     * "vi", 'd' sorts before 'e'. After the shared "view", '_' sorts before 'g'.
     */
    public static final int mbridge_videoview_bg = 0x7f0a0510;
    public static final int mbridge_view_cover = 0x7f0a0511;
    public static final int mbridge_viewgroup_ctaroot = 0x7f0a0512;
    public static final int mbridge_windwv_close = 0x7f0a0513;
    /**
     * Last entry: 0x0514 is 1300, and 1300 minus the first index 1114 is 186, which confirms 187
     * consecutive IDs from this line back to mbridgeAttached.
     */
    public static final int mbridge_windwv_content_rl = 0x7f0a0514;
}
