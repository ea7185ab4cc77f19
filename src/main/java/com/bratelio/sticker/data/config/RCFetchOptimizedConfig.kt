/*
 * Holds the settings, read from snake_case JSON keys through @Json names, that set how often
 * configuration is fetched for active and inactive users.
 */
package com.bratelio.sticker.data.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RCFetchOptimizedConfig(
  val enable: Boolean = false,

  /**
   * 用户不活跃阈值(s)
   */
  @Json(name = "inactive_user_threshold_seconds")
  val inactiveUserThresholdSeconds: Long = 0L,

  /**
   * 活跃用户拉取配置间隔
   */
  @Json(name = "active_fetch_interval_seconds")
  val activeFetchIntervalSeconds: Long = 0L,

  /**
   * 不活跃用户拉取配置间隔
   */
  @Json(name = "inactive_fetch_interval_seconds")
  val inactiveFetchIntervalSeconds: Long = 0L,

  /**
   * 重试次数
   */
  @Json(name = "retry_count")
  val retryCount: Int = 0,

  /**
   * 全局最小拉取配置间隔(s)
   */
  @Json(name = "fetch_min_interval_seconds")
  val fetchMinIntervalSeconds: Long = 0,
) {
  /**
   * The config passes only when it is enabled, the threshold and the minimum interval are
   * positive, both fetch intervals are at least the minimum, and retries are not negative. The
   * all-default instance fails, because enable is false and the threshold is 0.
   */
  fun isValid(): Boolean {
    return enable
        && inactiveUserThresholdSeconds > 0
        && activeFetchIntervalSeconds >= fetchMinIntervalSeconds
        && inactiveFetchIntervalSeconds >= fetchMinIntervalSeconds
        && retryCount >= 0
        && fetchMinIntervalSeconds>0
  }
}
