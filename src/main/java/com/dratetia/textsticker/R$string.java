/*
 * Lists string resource IDs that a caller turns into text with Context.getString or
 * Resources.getString, which pick the text for the device's current locale. In hex the first value
 * 2131887145 is 0x7f120429: package 0x7f, type 0x12 and entry 0x0429; each later line adds one, up
 * to 0x0457 on the last line.
 */
package com.dratetia.textsticker;

public final class R$string {
    /**
     * If a number here stops matching the packaged resource table, getString either returns
     * another entry's text or throws Resources.NotFoundException, so a value can only change
     * together with that table.
     */
    public static final int mbridge_cm_feedback_btn_text = 2131887145;
    public static final int mbridge_cm_feedback_dialog_close_close = 2131887146;
    public static final int mbridge_cm_feedback_dialog_close_submit = 2131887147;
    public static final int mbridge_cm_feedback_dialog_content_fraud = 2131887148;
    public static final int mbridge_cm_feedback_dialog_content_misleading = 2131887149;
    public static final int mbridge_cm_feedback_dialog_content_not_play = 2131887150;
    public static final int mbridge_cm_feedback_dialog_content_other = 2131887151;
    public static final int mbridge_cm_feedback_dialog_content_por_violence = 2131887152;
    public static final int mbridge_cm_feedback_dialog_content_sound_problems = 2131887153;
    public static final int mbridge_cm_feedback_dialog_privacy_des = 2131887154;
    public static final int mbridge_cm_feedback_dialog_submit_notice = 2131887155;
    public static final int mbridge_cm_feedback_dialog_title = 2131887156;
    public static final int mbridge_download_notify_cancel = 2131887157;
    public static final int mbridge_download_notify_continue = 2131887158;
    public static final int mbridge_download_notify_download_failed = 2131887159;
    public static final int mbridge_download_notify_download_finish_to_install = 2131887160;
    public static final int mbridge_download_notify_download_interrupt = 2131887161;
    public static final int mbridge_download_notify_downloading = 2131887162;
    public static final int mbridge_download_notify_ins = 2131887163;
    public static final int mbridge_download_notify_ins_progress_des = 2131887164;
    public static final int mbridge_download_notify_network_error = 2131887165;
    public static final int mbridge_download_notify_open = 2131887166;
    public static final int mbridge_download_notify_open_progress_des = 2131887167;
    public static final int mbridge_download_notify_pause = 2131887168;
    public static final int mbridge_download_notify_prefix_download = 2131887169;
    public static final int mbridge_download_notify_prefix_pause = 2131887170;
    public static final int mbridge_download_notify_start_download = 2131887171;
    public static final int mbridge_download_notify_update_finish_to_install = 2131887172;
    public static final int mbridge_download_notify_update_package = 2131887173;
    /**
     * Callers store only this integer; the text is read from resources at run time, so changing a
     * translation needs no change to this class.
     */
    public static final int mbridge_reward_appdesc = 2131887174;
    public static final int mbridge_reward_apptitle = 2131887175;
    public static final int mbridge_reward_clickable_cta_btntext = 2131887176;
    public static final int mbridge_reward_dialog_close = 2131887177;
    public static final int mbridge_reward_dialog_content = 2131887178;
    public static final int mbridge_reward_dialog_continue = 2131887179;
    public static final int mbridge_reward_dialog_title = 2131887180;
    public static final int mbridge_reward_endcard_ad = 2131887181;
    public static final int mbridge_reward_endcard_vast_notice = 2131887182;
    public static final int mbridge_reward_heat_count_unit = 2131887183;
    public static final int mbridge_reward_install = 2131887184;
    public static final int mbridge_reward_video_view_reward_time_complete = 2131887185;
    public static final int mbridge_reward_video_view_reward_time_left = 2131887186;
    public static final int mbridge_reward_video_view_reward_time_left_skip_time = 2131887187;
    public static final int mbridge_reward_viewed_text_str = 2131887188;
    public static final int mbridge_splash_count_time_can_skip = 2131887189;
    public static final int mbridge_splash_count_time_can_skip_not = 2131887190;
    /**
     * Last entry: 2131887191 minus 2131887145 is 46, so the class holds 47 consecutive string IDs.
     */
    public static final int mbridge_splash_count_time_can_skip_s = 2131887191;
}
