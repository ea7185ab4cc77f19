package com.calrolin.common.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import log.Logger2;

/**
 * Base of the JSON models. createModel reads the plain fields with Gson, then hands the JSON
 * object to the model's supplyModel for the fields it fills itself. The default Gson reads and
 * writes Date fields as epoch milliseconds, the form the server sends.
 */
public class ModelParser {

    private static final String TAG = "ModelParser";

    private static final Gson DEFAULT_GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, type, ctx) ->
                    new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, ctx) -> {
                try {
                    return new Date(json.getAsLong());
                } catch (RuntimeException e) {
                    return null;
                }
            })
            .create();

    /** Fills the fields Gson does not read; the models override it. */
    protected void supplyModel(JSONObject jsonObject) throws Exception {
    }

    public static <T> T createModel(String json, Class<T> cls) {
        return createModel(json, cls, DEFAULT_GSON);
    }

    /** The model for json, or null when json is empty or not a valid model. */
    public static <T> T createModel(String json, Class<T> cls, Gson gson) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            T model = gson.fromJson(json, cls);
            if (model instanceof ModelParser) {
                ((ModelParser) model).supplyModel(new JSONObject(json));
            }
            return model;
        } catch (Throwable e) {
            Logger2.error(TAG, "createModel " + cls.getSimpleName(), e);
            return null;
        }
    }

    public static <T> List<T> createModels(String json, Class<T> cls) {
        return createModels(json, cls, DEFAULT_GSON);
    }

    /** The models of a JSON array; entries that do not parse are left out. */
    public static <T> List<T> createModels(String json, Class<T> cls, Gson gson) {
        List<T> models = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return models;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                if (item == null || item == JSONObject.NULL) {
                    continue;
                }
                T model = item instanceof String && cls == String.class
                        ? cls.cast(item)
                        : createModel(item.toString(), cls, gson);
                if (model != null) {
                    models.add(model);
                }
            }
        } catch (Throwable e) {
            Logger2.error(TAG, "createModels " + cls.getSimpleName(), e);
        }
        return models;
    }

    public static String model2Json(Object model) {
        return DEFAULT_GSON.toJson(model);
    }

    public static String models2Json(List<?> models) {
        return DEFAULT_GSON.toJson(models);
    }
}
