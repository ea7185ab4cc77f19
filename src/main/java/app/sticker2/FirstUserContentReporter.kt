package app.sticker2

import app.storage.PreferenceStore

/** Keeps the time of the first start that reached the app's content (FlashActivity's init), once. */
class FirstUserContentReporter private constructor() {

    fun recordFirstUserContent() {
        val store = PreferenceStore.getInstance()
        if (!store.contains(KEY)) {
            store.putLong(KEY, System.currentTimeMillis())
        }
    }

    companion object {
        private const val KEY = "first_user_content_time"

        @JvmField
        val instance = FirstUserContentReporter()
    }
}
