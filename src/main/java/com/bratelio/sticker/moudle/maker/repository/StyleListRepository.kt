/*
 * Loads maker text-style entries from a paged HTTP endpoint and keeps them in two lists. The
 * per-instance styles list is refilled by StyleListCallback on each successful fetch. The
 * process-wide sharedStyles cache is filled by loadSharedStyles through a private instance.
 * fetchStylesFlow wraps the callback-based request in a callbackFlow that yields at most one list,
 * so callers read it with last or lastOrNull. The companion readers take contents out of the cache
 * and fall back to Material.createDefault when it is empty.
 */
package com.bratelio.sticker.moudle.maker.repository

import app.config2.RemoteConfigLoader
import app.sticker.cloud.GlobalSettingsHelper
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.moudle.maker.Material
import com.bratelio.sticker.moudle.maker.data.MakerStyleEntity
import com.bratelio.sticker.moudle.maker.data.MakerStyleTypeAdapter
import com.bratelio.sticker.utils.CollectionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.lastOrNull
import kotlinx.coroutines.launch

class StyleListRepository {
    /**
     * Sent as the page parameter. It is reset to 1 when fetchStylesFlow gets a null after, and
     * advanced by StyleListCallback on success.
     */
    var page: Int = 1
    /**
     * Replaced as a whole, under its own lock, by StyleListCallback after each successful fetch.
     */
    val styles = mutableListOf<MakerStyleEntity>()

    // 缓存已加载的样式内容
    companion object {
        // 用于缓存已加载的样式内容
        private val sharedStyles = mutableListOf<MakerStyleEntity>()

        // 用于后台刷新缓存的共享实例
        private val instance = StyleListRepository()

        /**
         * 获取已加载的样式内容列表
         * 实时从sharedStyles中获取内容
         * @return 随机打乱的样式内容列表
         */
        @JvmStatic
        fun getStyleContents(): List<Material> {
            sharedStyles.shuffle()
            // 线程安全地复制列表并获取内容
            return synchronized(sharedStyles) {
                // Returns a new list of contents rather than the cache itself.
                sharedStyles.map { it.content }
            }
        }

        /** The contents of the built-in default styles, new objects on each call. */
        @JvmStatic
        fun getDefaultStyleContents(): List<Material> = instance.getDefaultStyles().map { it.content }

        /**
         * 从缓存中获取随机样式内容
         * @return 随机样式内容，如果没有缓存则返回默认样式
         */
        fun getRandomMaterial(): Material {
            sharedStyles.shuffle()
            return synchronized(sharedStyles) {
                val randomStyle = sharedStyles.randomOrNull()
                randomStyle?.content?.cloneMaterial() ?: Material.createDefault()
            }
        }

        /**
         * 刷新缓存
         * 当sharedStyles为空时，从接口加载数据
         */
        @JvmStatic
        fun loadSharedStyles() {
            val isEmpty = synchronized(sharedStyles) {
                sharedStyles.isEmpty()
            }
            if (isEmpty) {
                // 在IO线程的协程中加载数据
                GlobalScope.launch(Dispatchers.IO) {
                    // The empty-string after is not null, so page is not reset and the instance's
                    // current page is sent.
                    val styles = instance.fetchStylesFlow("").lastOrNull()
                    if (styles != null && styles.isNotEmpty()) {
                        synchronized(sharedStyles) {
                            sharedStyles.clear()
                            sharedStyles.addAll(styles)
                        }
                    }
                }
            }
        }
    }

    internal fun parseStyles(s: String): List<MakerStyleEntity> {
        return buildResults(s)
    }

    private fun buildResults(s: String): MutableList<MakerStyleEntity> {
        val gson =
            GsonBuilder().registerTypeAdapter(MakerStyleEntity::class.java, MakerStyleTypeAdapter())
                .create()
        val listType = object : TypeToken<MutableList<MakerStyleEntity>>() {}.type
        // Gson, with MakerStyleTypeAdapter registered for each element, reads a JSON array of
        // entries; null elements are then removed.
        val list = gson.fromJson<MutableList<MakerStyleEntity>>(s, listType)
        CollectionUtils.removeNulls(list)
        return list
    }

    fun getDefaultStyles(): List<MakerStyleEntity> {
        // Builds a single entry with id no_style from a fixed JSON string on each call.
        // StyleListSource places it ahead of the loaded styles.
        return buildResults("[{\"id\":\"no_style\",\"content\":\"{\\\"material\\\":\\\"text\\\",\\\"text\\\":\\\"\\\",\\\"region\\\":{\\\"scale\\\":1,\\\"cx\\\":256,\\\"cy\\\":256,\\\"rotation\\\":0},\\\"textStyle\\\":{\\\"fontSize\\\":52,\\\"fontFamily\\\":\\\"Anton\\\",\\\"align\\\":\\\"center\\\",\\\"textColor\\\":{\\\"mode\\\":\\\"solid\\\",\\\"colors\\\":[\\\"#ffffff\\\"]},\\\"stroke\\\":\\\"#000000\\\",\\\"strokeWidth\\\":1,\\\"textShadow\\\":{\\\"dx\\\":0,\\\"dy\\\":0,\\\"color\\\":\\\"#00000000\\\",\\\"radius\\\":0}}}\",\"thumb\":\"https://cdn.example/stickerStyles/ff7a19c484f2081cb8af61480d77cee5.webp\"}]")
    }

    fun fetchStylesFlow(after: String?): Flow<List<MakerStyleEntity>> {
        // The flow body emits nothing itself. StyleListCallback sends the list and closes the
        // channel, and awaitClose keeps the producer open until then.
        return callbackFlow {
            val params = mutableMapOf<String, Any?>(
                "limit" to 50, "anim" to 0
            )
            if (after != null) {
                params["after"] = after
            }
            // Example: fetchStylesFlow(null) sends page 1. After a success, page becomes 2, and
            // fetchStylesFlow("x") then sends page 2 with after=x.
            if (after == null) {
                page = 1
            }
            params["page"] = page
            // client_ver and day are only added when package injection is off.
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = RemoteConfigLoader.getInstance().getAppVersionCode()
                params["day"] = GlobalSettingsHelper.getActiveDay()
            }
            val callback = StyleListCallback(this@StyleListRepository, this@callbackFlow)
            try {
                HttpApiHelper.get(
                    "/r/s/stickerStyles/tabs/templates",
                    params,
                    null,
                    false,
                    0,
                    callback
                )
            } catch (e: Throwable) {
            }
            awaitClose { }
        }
    }

}
