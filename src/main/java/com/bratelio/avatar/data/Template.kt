package com.bratelio.avatar.data

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize

/**
 * 模板数据
 *
 * @property shortId   短 ID
 * @property labels    标签
 * @property level     级别
 * @property initData  渲染数据
 * @property updateTime 更新时间
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Template(
    val id: String,
    val name: String,
    val intro: String,
    val cover: String,
    val preview: String? = null,
    val author: String,
    val authorName: String,
    val authorAvatar: String? = null,
    val shortId: String? = null,
    val labels: List<String>? = null,
    val likeCount: Int = 0,
    val reCreateCount: Int = 0,
    val updateTime: Long,
    val level: Int? = null,
    val initData: DrawerData? = null
) : Parcelable
