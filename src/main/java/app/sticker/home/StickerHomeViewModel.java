/*
 * Keeps suggestions, top packs and a selected category in an androidx ViewModel, and reads a
 * pending pair straight from remote config. Setting top packs stamps a 1-based rank on the first
 * three packs before the list is stored.
 */
package app.sticker.home;

import app.config2.RemoteConfigLoader;

import android.util.Pair;

import androidx.lifecycle.ViewModel;

import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class StickerHomeViewModel extends ViewModel {
    private List suggestions;
    private List topPacks;
    private ThreadUtils.Latch selectedCategory;

    public final Pair getPendingPair() {
        // This is queried on every call, so hasPendingPair reflects the current config rather than
        // a stored value.
        return RemoteConfigLoader.getInstance().getRalreRixConfig();
    }

    public final boolean hasPendingPair() {
        return getPendingPair() != null;
    }

    public final List getSuggestions() {
        return this.suggestions;
    }

    public final List getTopPacks() {
        return this.topPacks;
    }

    public final ThreadUtils.Latch getSelectedCategory() {
        return this.selectedCategory;
    }

    public final void setSuggestions(List some) {
        this.suggestions = some;
    }

    public final void setTopPacks(List some) {
        if (some != null) {
            int index = 0;
            Iterable packs = some;
            // Builds a new list holding the same pack objects; the ranks are set on those shared
            // objects, so the caller's packs change too.
            Collection rankedPacks = new ArrayList(CollectionsKt.collectionSizeOrDefault(packs, 10));
            for (Object item : packs) {
                int position = index++;
                // Guards against the index wrapping past Integer.MAX_VALUE.
                if (position < 0) CollectionsKt.throwIndexOverflow();
                int ralreRixRank = position;
                OnlineStickerPack pack = (OnlineStickerPack) item;
                // 前三个图包标记每日排名（从 1 开始）
                if (ralreRixRank < 3) {
                    // For [a, b, c, d], a gets rank 1, b gets 2 and c gets 3, while d keeps
                    // whatever rank it had.
                    pack.setRalreRixRank(ralreRixRank + 1);
                }

                rankedPacks.add(pack);
            }
            some = (List) rankedPacks;
        }

        this.topPacks = some;
    }

    public final void setSelectedCategory(ThreadUtils.Latch some) {
        this.selectedCategory = some;
    }
}
