/*
 * Builds a one-shot flow that fetches suggested tags and emits their trimmed, non-empty names, or
 * null when the body can't be parsed as a JSON array.
 */
package tenor

import com.bratelio.sticker.http.HttpApiHelper
import kotlinx.coroutines.flow.flow
import org.json.JSONArray

object MayLikeTagsApi {
    suspend fun getMayLikeTags() = flow<List<String>?> {
        val result = HttpApiHelper.getSuspend("/r/t/tags/mayLike")
        val json = result.content
        val list = try {
            val arr = JSONArray(json)
            buildList<String> {
                for (i in 0 until arr.length()) {
                    // Entries that aren't objects or have a blank name are skipped.
                    val obj = arr.optJSONObject(i)
                    val name = obj?.optString("name")?.trim().orEmpty()
                    if (name.isNotEmpty()) add(name)
                }
            }
        } catch (t: Throwable) { t.printStackTrace(); null }
        emit(list)
    }

}
