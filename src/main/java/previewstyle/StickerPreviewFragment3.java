package previewstyle;

import app.sticker4.StickerPreviewFragment;

/**
 * Sticker preview, style 2 (remote config sticker_preview_style == 2): the swipe pager of
 * StickerPreviewFragment with its ads; StickerPreviewStyle1Activity hosts it and moves its own
 * Telegram button for this style.
 */
public class StickerPreviewFragment3 extends StickerPreviewFragment {
}
