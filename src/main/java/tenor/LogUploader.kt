/*
 * Posts batches of analysis items as a JSON array to one of three user log endpoints and reports
 * success as a Boolean. The shared upload method turns the asynchronous HTTP callback into a
 * blocking call with a latch. It therefore holds the calling thread until the callback arrives or
 * the wait ends.
 */
package tenor

import app.sticker5.ServiceLocator
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.bratelio.serverAnalysis.Item
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.utils.ThreadUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import remoteconfig.AppConfig

object LogUploader {
    private fun uploadLogs(path: String, items: List<Item>): Boolean {
        // An empty batch sends no request and reports false, the same as a failed upload.
        if (items.isEmpty()) {
            return false
        }
        return try {
            val params = mutableMapOf<String, Any>()
            if (!HttpApiHelper.isPkgInjectionEnabledValue()) {
                params["client_ver"] = ServiceLocator.getService(AppConfig::class.java).getClientVersion()
            }

            val moshi = Moshi.Builder().build()
            val listType = Types.newParameterizedType(List::class.java, Item::class.java)
            val adapter: JsonAdapter<List<Item>> = moshi.adapter(listType)
            val bodyJson = adapter.toJson(items)
            val requestBody = bodyJson!!.toRequestBody("application/json; charset=utf-8".toMediaType())
            // The latch and holder carry the callback's outcome back to this thread; each callback
            // sets the value before counting down, so the read after the wait sees it.
            val latch = ThreadUtils.newLatch(1)
            val holder = ThreadUtils.ValueHolder<Boolean>()
            HttpApiHelper.postBody(
                function = path,
                params = params,
                body = requestBody,
                placeholders = null,
                cache = false,
                priority = 0,
                customTimeout = 20_000,
                callback = object : ResultCallback {
                    override fun onSuccess(result: Result) {
                        // A delivered response still counts as a failure unless the result itself
                        // reports success.
                        holder.value = result.isSuccess
                        latch.countDown()
                    }

                    override fun onFailure(result: Result) {
                        holder.value = false
                        latch.countDown()
                    }
                }
            )
            // Wait for the callback, at most 20 seconds
            latch.awaitTimeout(20_000).let { (holder.value ?: false) }
        } catch (e: Exception) {
            false
        }
    }

    fun uploadDownloadLogs(items: List<Item>): Boolean = uploadLogs("/r/u/users/downloadLogs", items)

    fun uploadOpenLogs(items: List<Item>): Boolean = uploadLogs("/r/u/users/openLogs", items)

    fun uploadViewLogs(items: List<Item>): Boolean = uploadLogs("/r/u/users/viewLogs", items)


}
