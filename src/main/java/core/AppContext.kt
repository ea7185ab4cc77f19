package core

import android.app.Application
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * App-wide holder of the application Context plus one process-wide in-memory store.
 * Filled by base.BaseApplication.attachBaseContext; every other AppContext/ContextHolder
 * name in the code points here, so values put under one name are read under another.
 */
object AppContext {

    private var app: Application? = null
    private val store = ConcurrentHashMap<String, Any>()

    @JvmStatic
    fun init(application: Application) {
        app = application
    }

    @JvmStatic
    val application: Application
        get() = app ?: throw IllegalStateException("AppContext not initialised: BaseApplication.attachBaseContext has not run")

    @JvmStatic
    @get:JvmName("contextProperty")
    val context: Context
        get() = application

    @JvmStatic
    fun getContext(): Context = application

    @JvmStatic
    fun get(): Context = application

    @JvmStatic
    fun context(): Context = application

    @JvmStatic
    fun getAppContext(): Context = application

    @JvmStatic
    fun getInstance(): Context = application

    // ---- in-memory store ----

    @JvmStatic
    operator fun get(key: String?): Any? = if (key == null) null else store[key]

    @JvmStatic
    fun put(key: String?, value: Any?) {
        if (key == null) return
        if (value == null) store.remove(key) else store[key] = value
    }

    @JvmStatic
    fun remove(key: String?): Any? = if (key == null) null else store.remove(key)

    @JvmStatic
    fun getValue(key: String?): Any? = get(key)

    @JvmStatic
    fun setValue(key: String?, value: Any?) = put(key, value)

    @JvmStatic
    fun putValue(key: String?, value: Any?) = put(key, value)

    @JvmStatic
    fun getObject(key: String?): Any? = get(key)

    @JvmStatic
    fun putObject(key: String?, value: Any?) = put(key, value)

    @JvmStatic
    fun removeObject(key: String?): Any? = remove(key)

    @JvmStatic
    fun getGlobal(key: String?): Any? = get(key)

    @JvmStatic
    fun removeGlobal(key: String?): Any? = remove(key)

    @JvmStatic
    fun removeFlag(key: String?): Any? = remove(key)

    @JvmStatic
    fun setTempData(key: String?, value: Any?) = put(key, value)

    @JvmStatic
    fun putTemp(key: String?, value: Any?) = put(key, value)

    /** Returns the object stored under [key] (handed over with setTempData). */
    @JvmStatic
    fun deserialize(key: String?): Any? = get(key)

    /** Marks that [event] happened (time in ms); read back with get(event), cleared with remove(event). */
    @JvmStatic
    fun trackEvent(event: String?) = put(event, System.currentTimeMillis())
}
