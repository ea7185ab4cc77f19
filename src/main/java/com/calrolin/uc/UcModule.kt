package com.calrolin.uc

import app.event.EventBus
import app.event.MsgEvent
import app.sticker5.ServiceLocator
import remoteconfig.AppConfig

/**
 * The user-center module, set up by MainApplication.onCreate: a logged-in user's pending uploads
 * are published at start, and the delayed user-sync event is posted (UserCenter, listening once
 * the splash has loaded or signed in the user, registers an install not yet synced).
 */
object UcModule {

    fun init() {
        UserCenterPublisher.publishIfLoggedIn()
        EventBus.getInstance().postDelayed(MsgEvent(ServiceLocator.getService(AppConfig::class.java).userSyncDelayEvent, "false"), 5000)
    }
}
