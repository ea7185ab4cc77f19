/*
 * Shows a chat group: start() stores the session id under "session_id", and onCreate passes that
 * extra, possibly null, to ChatGroupFragment inside the fragment container.
 */
package com.bratelio.sticker.moudle.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.dratetia.personal.R
import app.base.BaseActivity
import wm.ChatGroupFragment

class ChatGroupActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTransparentStatusBar(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)
        setPageName("ChatGroup")

        val sessionId = intent?.getStringExtra("session_id")
        val fragment = ChatGroupFragment.newInstance(sessionId)
        supportFragmentManager.beginTransaction().run {
            replace(R.id.fragment_container, fragment)
            // Runs the transaction at once, so the fragment is attached before onCreate returns,
            // and does not throw if the state was already saved.
            commitNowAllowingStateLoss()
        }
    }

    companion object {
        fun start(context: Context?, sessionId: String?) {
            // A null context fails here with a NullPointerException.
            val intent = Intent(context!!, ChatGroupActivity::class.java)
            intent.putExtra("session_id", sessionId)
            ContextCompat.startActivity(context, intent, Bundle())
        }
    }
}
