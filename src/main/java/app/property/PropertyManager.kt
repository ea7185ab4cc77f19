/*
 * Keeps the last registered property for each key and reports values as Firebase Analytics user
 * properties, with a debug log. It also stores the first run time in PreferenceStore. A property
 * must go through store before its refresh calls report anything. Store reports once with init
 * set, but it does not seed the property's cached value.
 */
package app.property

import android.text.TextUtils
import core.AppContext
import app.storage.PreferenceStore
import com.google.firebase.analytics.FirebaseAnalytics
import log.Logger2

object PropertyManager {

    private const val KEY_FIRST_RUNTIME = "first_runtime"

    private val cache = mutableMapOf<String, PropertyBase<*>>()

    init {
        //在获取第一次运行时间
        if (PreferenceStore.getInstance().getLong(keyFor(KEY_FIRST_RUNTIME)) == 0L) {
            PreferenceStore.getInstance().putLong(keyFor(KEY_FIRST_RUNTIME), System.currentTimeMillis())
        }
    }

    fun getFirstRuntime(): Long {
        return PreferenceStore.getInstance().getLong(keyFor(KEY_FIRST_RUNTIME))
    }

    fun keyFor(key: String): String {
        // The first run time uses a fixed name, and any other key becomes PropertyManager_ plus
        // the key, so vip gives PropertyManager_vip.
        return if (TextUtils.equals(key, KEY_FIRST_RUNTIME)) {
            "PropertyManager_key"
        } else {
            "PropertyManager_$key"
        }
    }

    @JvmStatic
    @Synchronized
    fun isCurrent(property: PropertyBase<*>): Boolean {
        // 同一个 key 只认最后登记的属性
        return cache[property.key] == property
    }

    @JvmStatic
    @Synchronized
    fun store(property: PropertyBase<*>) {
        cache[property.key] = property
        // 缓存并直接进行数据更新
        val value = property.resolve()
        report(true, property, value)
    }

    @JvmStatic
    @Synchronized
    fun storeAll(vararg propertys: PropertyBase<*>) {
        propertys.forEach {
            // 缓存并直接进行数据更新
            store(it)
        }
    }

    fun report(init: Boolean, iProperty: PropertyBase<*>, value: Any?) {
        val valueStr = value.toString()
        if (init) {
            Logger2.d("PropertyManager", "init   -> ${iProperty.key} : $valueStr")
        } else {
            Logger2.d("PropertyManager", "update -> ${iProperty.key} : $valueStr")
        }
        FirebaseAnalytics.getInstance(AppContext.getContext()).setUserProperty(iProperty.key, valueStr)
    }
}
