/*
 * Data class of six nullable strings, with a Moshi adapter generated for JSON.
 */
package com.calrolin.permission.dialog

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PermissionResumeRequestConfig(
    val title: String?,
    val subtitle: String?,
    val image: String?,
    val confirm_title: String?,
    val cancel_title: String?,
    val display_times: String?
)
