/*
 * Holds five consent settings, each with a default, and gives them value semantics by hand:
 * equals, hashCode and toString each cover the same five fields, and isMax reads
 * detail_gate_enable directly.
 */
package com.bratelio.sticker.ads.cmp

import com.squareup.moshi.JsonClass

/**
 * This annotation makes Moshi use CMPConfigJsonAdapter, which relies on the defaults below through
 * the synthetic default constructor.
 */
@JsonClass(generateAdapter = true)
/**
 * CMP(Consent Management Platform)配置模型
 *
 * 属性名即 JSON key，缺失的字段使用默认值。
 */
class CMPConfig(
    val enable_time: Long = 1705382400000L,
    val update_timeout: Long = 8000L,
    val retry_mode: Int = 0,
    val detail_gate_enable: Boolean = false,
    val notice_countdown_seconds: Int = 3
) {

    /**
     * Whether the consent gate guards the rewarded ads of the detail pages.
     */
    val isMax: Boolean
        get() = detail_gate_enable

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CMPConfig) return false
        // Two configs are equal only when all five fields match, which keeps equals consistent
        // with hashCode below.
        return enable_time == other.enable_time &&
            update_timeout == other.update_timeout &&
            retry_mode == other.retry_mode &&
            detail_gate_enable == other.detail_gate_enable &&
            notice_countdown_seconds == other.notice_countdown_seconds
    }

    override fun hashCode(): Int {
        // Folds the five field hashes together with the multiplier 31, in declaration order.
        var result = enable_time.hashCode()
        result = 31 * result + update_timeout.hashCode()
        result = 31 * result + retry_mode.hashCode()
        result = 31 * result + detail_gate_enable.hashCode()
        result = 31 * result + notice_countdown_seconds.hashCode()
        return result
    }

    override fun toString(): String =
        "CMPConfig(" +
            "enable_time=$enable_time, " +
            "update_timeout=$update_timeout, " +
            "retry_mode=$retry_mode, " +
            "detail_gate_enable=$detail_gate_enable, " +
            "notice_countdown_seconds=$notice_countdown_seconds" +
            ")"

    companion object
}
