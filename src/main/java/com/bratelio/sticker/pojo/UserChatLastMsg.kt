/*
 * Describes a chat's last message, including sender, text, type, resource references and creation
 * time, with every field nullable and defaulting to null.
 */
package com.bratelio.sticker.pojo

import com.calrolin.common.data.ModelParser

data class UserChatLastMsg(
        val resThumb: String? = null,
        val id: String? = null,
        val type: Int? = null,
        val resId: String? = null,
        val senderName: String? = null,
        val senderId: String? = null,
        val createTime: Long? = null,
        val text: String? = null,
) : ModelParser()
