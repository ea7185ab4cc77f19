/*
 * Holds one keyed value that is read through resolve and passed to PropertyManager.report only
 * when it differs from the last reported value. Refresh reports nothing unless PropertyManager has
 * this exact instance registered under its key.
 */
package app.property

import android.text.TextUtils

/**
 * 属性基类
 */
abstract class PropertyBase<T : Any>(val key: String, private var valueProvider: (() -> T)? = null) {

    private var cachedValue: Any? = null

    /**
     * 获取值，在子类继承时再实现其中一个
     */
    open fun resolve(): T? {
        // Throws both when no provider is set and when the provider returns null, so a subclass
        // without a provider must override resolve.
        return (valueProvider?.invoke())
            ?: throw RuntimeException("必须实现其中一个 1、参数实现 2、方法实现")
    }

    /**
     * 强制刷新数据，内部逻辑是，会检查数据是否更新，并与本地的对比，如果有变化才进行其他后续的上报和更新逻辑
     */
    @Synchronized
    fun refresh() {
        val value = resolve()
        if (!PropertyManager.isCurrent(this)) {
            return
        }
        if (cachedValue != null) {
            val isChanged = when (value) {
                is Int -> value != (cachedValue as Int)
                is String -> !TextUtils.equals(value, (cachedValue as String))
                is Long -> value != (cachedValue as Long)
                is Boolean -> value != (cachedValue as Boolean)
                else -> false
            }
            if (!isChanged) {
                return
            }
        }
        cachedValue = value
        PropertyManager.report(false, this, value)
    }

    fun setValueProvider(valueProvider: (() -> T)?) {
        this.valueProvider = valueProvider
    }
}
