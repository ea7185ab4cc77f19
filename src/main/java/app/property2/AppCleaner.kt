package app.property2

import log.Logger2

/**
 * Run after the signed-in user changes (user loaded, login, logout): the user properties that
 * depend on who is signed in are read again and reported when they changed.
 */
object AppCleaner {

    @JvmStatic
    fun clean() {
        // The login-state property has no value provider until MainApplication registers it.
        runCatching { LoginStateProperty.refresh() }
            .onFailure { Logger2.info("AppCleaner", "login state not refreshed: ${it.message}") }
    }
}
