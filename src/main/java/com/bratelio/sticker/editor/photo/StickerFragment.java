package com.bratelio.sticker.editor.photo;

import com.bratelio.sticker.editor.meme.StickerResultFragment;

import java.util.ArrayList;

/**
 * The sticker page of PhotoSaveActivity: the meme result page, whose tags open the host's tag
 * picker.
 */
public class StickerFragment extends StickerResultFragment {

    @Override
    protected void showTags(ArrayList<String> tags) {
        ((PhotoSaveActivity) requireActivity()).showSupplyTagFragment(tags);
    }
}
