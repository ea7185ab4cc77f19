package com.calrolin.uc

/**
 * The user-center module, set up by MainApplication.onCreate: a logged-in user's pending uploads
 * are published at start.
 */
object UcModule {

    fun init() {
        UserCenterPublisher.publishIfLoggedIn()
    }
}
