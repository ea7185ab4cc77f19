/*
 * Holds a chat's sId and its nullable last message.
 */
package com.bratelio.sticker.pojo

import com.calrolin.common.data.ModelParser

data class UserChat(
    val sId: String? = null,
    var lastMsg: UserChatLastMsg? = null,
) : ModelParser()
