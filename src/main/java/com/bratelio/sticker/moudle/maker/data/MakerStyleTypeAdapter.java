/*
 * Converts a sticker style between JSON and MakerStyleEntity using the keys id, thumb and content.
 * On the way in, content may be a nested object, which goes through the Gson context, or a string
 * holding JSON, which parseMaterial parses with its own Gson. On the way out, serialize hands off
 * to serializeEntity, which always writes content as an object through the context. So a style
 * read with string content is written back with object content.
 */
package com.bratelio.sticker.moudle.maker.data;

import superman.SuperManConfig;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.bratelio.sticker.moudle.maker.Material;

import java.lang.reflect.Type;

public class MakerStyleTypeAdapter implements JsonDeserializer, JsonSerializer {

    @Override
    public MakerStyleEntity deserialize(JsonElement json, Type typeofT, JsonDeserializationContext context) {
        // getAsJsonObject throws if the element is not a JSON object, so a top-level array or
        // primitive fails the whole parse.
        JsonObject jsonObject = json.getAsJsonObject();
        MakerStyleEntity model = new MakerStyleEntity();

        // A missing key gives null here, so an absent id or thumb simply leaves that field unset
        // on the entity.
        JsonPrimitive idJson = jsonObject.getAsJsonPrimitive("id");
        if (idJson != null) {
            model.setId(idJson.getAsString());
        }

        JsonPrimitive baidJson = jsonObject.getAsJsonPrimitive("thumb");
        if (baidJson != null) {
            model.setThumb(baidJson.getAsString());
        }

        // Content that is JSON null, an array or absent matches neither branch and leaves content
        // unset.
        JsonElement contentJson = jsonObject.get("content");
        if (contentJson != null && contentJson.isJsonObject()) {
            model.setContent((Material) context.deserialize(contentJson, Material.class));
        } else if (contentJson != null && contentJson.isJsonPrimitive()) {
            model.setContent(parseMaterial(contentJson.getAsString()));
        }

        return model;
    }

    private Material parseMaterial(String materialString){
        // in test mode a configured debug JSON replaces the material
        if (SuperManConfig.INSTANCE.isTestMode() && !TextUtils.isEmpty(SuperManConfig.providerString("debug_json"))) {
            materialString = SuperManConfig.providerString("debug_json");
        }

        // A fresh Gson is used here rather than the context, so adapters registered on the outer
        // Gson do not apply to string content.
        Gson gson = new Gson();
        return gson.fromJson(materialString, Material.class);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast fails with ClassCastException if this adapter is registered for any type other
        // than MakerStyleEntity.
        return serializeEntity((MakerStyleEntity) src, typeOfSrc, context);
    }

    public JsonElement serializeEntity(MakerStyleEntity entity, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();

        // A null id or thumb is added as JSON null rather than being skipped.
        object.addProperty("id", entity.getId());
        object.addProperty("thumb", entity.getThumb());
        object.add("content", context.serialize(entity.getContent()));

        return object;
    }
}
