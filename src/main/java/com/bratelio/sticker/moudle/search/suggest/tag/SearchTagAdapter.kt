/*
 * Shows recommended search tags as cards with a title and cover image. On tap it logs the click,
 * records "searchTag" as the search source, and opens the tag's sticker screen. The list comes in
 * through setItems and is held as given.
 */
package com.bratelio.sticker.moudle.search.suggest.tag

import app.analytics2.Analytics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bratelio.sticker.R
import com.bratelio.sticker.moudle.tag.ui.sticker.TagStickerNewActivity
import com.bratelio.sticker.utils.ImageLoadUtils
import app.binding.CardPairBinding
import ai.tagsearch.TagDataSource

class SearchTagAdapter : RecyclerView.Adapter<SearchTagAdapter.SearchTagViewHolder>() {
    private var items: List<SearchTagItemEntity> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchTagViewHolder =
        SearchTagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_pair, parent, false))

    fun setItems(items: List<SearchTagItemEntity>) {
        // Replaces the list without notifying the RecyclerView, so callers must trigger a refresh
        // themselves.
        this.items = items
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: SearchTagViewHolder, position: Int) {
        // Positions outside the list leave the holder untouched.
        items.getOrNull(position)?.let {
            holder.binding.titleText.text = it.tag
            ImageLoadUtils.loadImage(holder.binding.photo, it.cover)
            holder.binding.firstCard.setOnClickListener { view -> onTagClick(it, holder, view) }
        }
    }

    private fun onTagClick(entity: SearchTagItemEntity, holder: SearchTagViewHolder, view: View) {
        Analytics.logEvent("Search_Tags_Click", hashMapOf("portal" to entity.tag))

        SearchTagUtils.trackSearchSource("searchTag")
        // The tag text is passed for all three tag arguments.
        TagStickerNewActivity.start(holder.binding.root.context, entity.tag, entity.tag, entity.tag, TagDataSource.TAGS_TAB)
    }

    class SearchTagViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        /**
         * The binding is created from the inflated card view on first access.
         */
        val binding: CardPairBinding by lazy { CardPairBinding.bind(view) }
    }
}
