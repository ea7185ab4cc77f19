package viewmodel

import androidx.lifecycle.ViewModel
import com.bratelio.sticker.moudle.maker.anim.entity.MakerMemeEntity
import com.bratelio.sticker.moudle.maker.anim.paging.repository.MakerMemeRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The memes of one meme tag for the maker's meme tab (GET /r/s/stickers/list/memes). */
class MemeListViewModel : ViewModel() {

    private val repository = MakerMemeRepository()
    private var memeTag: String? = null

    fun setMemeTag(tag: String?) {
        memeTag = tag
    }

    /** The repository answers untyped JSON (maps); each meme's "thumb" (and "id") becomes a MakerMemeEntity. */
    fun memes(): Flow<List<MakerMemeEntity>> = repository.fetchMemes(memeTag).map { list ->
        list.orEmpty().mapNotNull { item ->
            (item as? Map<*, *>)?.let { m -> (m["thumb"] as? String)?.let { MakerMemeEntity(it, m["id"]?.toString()) } }
        }
    }
}
