package viewmodel

import androidx.lifecycle.ViewModel
import app.push2.UserMessageHelper
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean

/**
 * The user's activity notifications (the pushes kept by UserMessageHelper), read once and kept for
 * the life of the list screen.
 */
class NotificationViewModel : ViewModel() {

    private val messages: List<UserMsgPushBean> by lazy { UserMessageHelper.loadAll() }

    fun getMessageList(): List<UserMsgPushBean> = messages
}
