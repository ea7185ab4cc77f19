package album.pack.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import android.view.LayoutInflater
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import app.binding.InfoCardBinding
import com.bratelio.sticker.pojo.OnlineStickerPack

class RelatedPackItems(
    private val packs: List<OnlineStickerPack>,
    private val activity: FragmentActivity?,
) {
    @Composable
    fun renderItem(items: LazyItemScope, index: Int) {
        // The index must be within packs, or this throws.
        val pack = packs[index]
        // The layout is inflated once, and RelatedPackBinder then rebinds it on each update. The
        // no-op reset relies on that rebinding when the view is reused.
        // ui-viewbinding's AndroidViewBinding is not served here: the same view through AndroidView.
        AndroidView(
            factory = { InfoCardBinding.inflate(LayoutInflater.from(it), null, false).root },
            modifier = Modifier.fillMaxWidth(),
            update = { RelatedPackBinder(pack, index, activity)(InfoCardBinding.bind(it)) },
            onReset = { EmptyBindingInitializer(InfoCardBinding.bind(it)) },
        )
    }
}
