package ai.tagsearch

/**
 * Where a tag sticker page takes its stickers from; passed to TagStickerNewActivity as the
 * "data_source" extra.
 */
enum class TagDataSource {
    MY_TAG_STICKER,
    AI_TAG_SEARCH,
    TABS_STICKERS,
    MULTI_AI_TAG,
    TAGS_TAB
}
