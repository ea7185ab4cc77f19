package observer

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper

/** Calls onChange on the main thread whenever the observed media content changes. */
class MediaChangeObserver(private val onChange: () -> Unit) : ContentObserver(Handler(Looper.getMainLooper())) {

    override fun onChange(selfChange: Boolean) {
        onChange()
    }
}
