package com.bratelio.sticker.moudle.message.function

import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.base.ContentOpener
import com.bratelio.sticker.moudle.main.MainActivity
import com.bratelio.sticker.moudle.message.bean.UserMsgPushBean
import log.Logger

/**
 * Trampoline opened from a user notification: it routes by the "bean" extra, then closes itself.
 */
class UserNotificationHandlerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.getSerializableExtra("bean")
        // A missing extra, or one of another type, opens nothing.
        if (data is UserMsgPushBean) {
            val bean: UserMsgPushBean = data
            val msgId = bean.id
            Logger.d("测试推送消息 ", "id = ${bean.id} portal = Noti")
            // A follow notice always goes to the mine tab, whatever its pushType.
            if (bean.isFollow) {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra("jump_mine", true)
                startActivity(intent)
            } else {
                // A pushType other than 0 or 1 opens nothing.
                if (bean.pushType == 0) {
                    ContentOpener.openStickerDetail(
                        this,
                        msgId,
                        null,
                        null,
                        true,
                        "Noti",
                        null,
                        -1,
                        -1,
                        null,
                        null
                    )
                } else if (bean.pushType == 1) {
                    ContentOpener.openPack(this, msgId, "Noti")
                }
            }
        }
        // This runs on every path, so the activity never stays on screen.
        finish()
    }
}
