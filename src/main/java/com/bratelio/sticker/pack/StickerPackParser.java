/*
 * Turns a JSON stream into StickerPack objects: both public entry points read the whole stream
 * into a UTF-8 string with read, parse it with org.json, and hand each pack object to
 * StickerPack.fromJson. read closes the stream it is given, so callers must not use it afterwards.
 */
package com.bratelio.sticker.pack;

import com.bratelio.sticker.pojo.StickerPack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads sticker packs in the contents.json format: a list is {"sticker_packs":[pack, ...]}, a
 * single pack is one pack object (the "pack_json" the loader sends to the providers).
 */
public final class StickerPackParser {

    private StickerPackParser() {
    }

    /**
     * Packs keep the array's order; a missing "sticker_packs" key or a non-object element throws a
     * JSONException, and an empty array gives an empty list.
     */
    public static List<StickerPack> parsePackList(InputStream in) throws Exception {
        JSONArray array = new JSONObject(read(in)).getJSONArray("sticker_packs");
        List<StickerPack> packs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            packs.add(StickerPack.fromJson(array.getJSONObject(i)));
        }
        return packs;
    }

    public static StickerPack parsePack(InputStream in) throws Exception {
        return StickerPack.fromJson(new JSONObject(read(in)));
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
