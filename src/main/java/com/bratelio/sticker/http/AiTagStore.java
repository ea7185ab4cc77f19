package com.bratelio.sticker.http;

import java.util.List;

import app.storage.PreferenceStore;

/**
 * Keeps the AI tags of the stickers the user opened, each tag once, under "ai_tags" (as
 * CustomTagStore keeps "custom_tags").
 */
public final class AiTagStore {

    private AiTagStore() {
    }

    public static void save(List<String> aiTags) {
        if (aiTags == null || aiTags.isEmpty()) {
            return;
        }
        PreferenceStore.getInstance().addToList("ai_tags", aiTags.toArray());
    }
}
