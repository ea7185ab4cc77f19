/*
 * Values live only in the entries map, not in JSONObject's own storage. Each put overload boxes
 * its primitive and passes it to put(String, Object), which validates the name and value before
 * storing. toString walks entries in order and turns each value into JSON text with toJsonValue,
 * returning null if any value fails.
 */
package com.bratelio.sticker.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * JSONObject whose serialized form keeps the insertion order of its entries.
 */
public class OrderedJsonObject extends JSONObject {
    /**
     * A LinkedHashMap keeps first-insertion order; putting an existing key again replaces its
     * value but keeps its place.
     */
    private LinkedHashMap entries = new LinkedHashMap();

    /**
     * Turns one value into JSON text. Null and JSONObject.NULL become "null", and a JSONStringer
     * gives its built string. Numbers go through numberToString, so 3.0 becomes "3". Booleans,
     * JSONObject and JSONArray use their own toString, Maps and Collections are wrapped as JSON,
     * and anything else becomes a quoted string.
     */
    public static String toJsonValue(Object value) throws JSONException {
        if (value != null && !value.equals((Object)null)) {
            if (value instanceof JSONStringer) {
                String s = null;

                try {
                    s = ((JSONStringer)value).toString();
                } catch (Exception e) {
                    throw new JSONException(e.getMessage());
                }

                // A JSONStringer that was never written to returns null, which is turned into a
                // JSONException.
                if (s == null) {
                    throw new JSONException("Bad value from toJSONString: " + s);
                } else {
                    return s;
                }
            } else if (value instanceof Number) {
                return JSONObject.numberToString((Number)value);
            } else if (!(value instanceof Boolean) && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                if (value instanceof Map) {
                    Map map = (Map)value;
                    return (new JSONObject(map)).toString();
                } else if (value instanceof Collection) {
                    Collection coll = (Collection)value;
                    return (new JSONArray(coll)).toString();
                } else {
                    return JSONObject.quote(value.toString());
                }
            } else {
                return value.toString();
            }
        } else {
            return "null";
        }
    }

    /**
     * Rejects only null names; an empty name is accepted.
     */
    String validateName(String name) throws JSONException {
        if (name == null) {
            throw new JSONException("Names must be non-null");
        } else {
            return name;
        }
    }

    public JSONObject put(String name, int value) throws JSONException {
        return this.put(name, (Object)Integer.valueOf(value));
    }

    /**
     * The buffer starts as "{", so a comma goes before every entry but the first. put("b",1) then
     * put("a","x") prints {"b":1,"a":"x"}. Any failure returns null instead of throwing.
     */
    public String toString() {
        try {
            Iterator iterator = this.entries.keySet().iterator();
            StringBuffer stringBuffer = new StringBuffer("{");

            while(iterator.hasNext()) {
                if (stringBuffer.length() > 1) {
                    stringBuffer.append(',');
                }

                Object key = iterator.next();
                stringBuffer.append(JSONObject.quote(key.toString()));
                stringBuffer.append(':');
                stringBuffer.append(toJsonValue(this.entries.get(key)));
            }

            return stringBuffer.append('}').toString();
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject put(String name, long value) throws JSONException {
        return this.put(name, (Object)Long.valueOf(value));
    }

    public JSONObject put(String name, double value) throws JSONException {
        return this.put(name, (Object)Double.valueOf(value));
    }

    public JSONObject put(String name, boolean value) throws JSONException {
        return this.put(name, (Object)Boolean.valueOf(value));
    }

    public JSONObject put(String name, Object value) throws JSONException {
        this.validateName(name);
        // A null value removes the key instead of storing a null.
        if (value == null) {
            this.entries.remove(name);
        } else {
            // NaN and infinite Double or Float values are rejected, as JSON has no form for them.
            // Other values are stored as given, and this is returned for chaining.
            if (value instanceof Double) {
                Double d = (Double)value;
                if (d.isInfinite() || d.isNaN()) {
                    throw new JSONException("JSON does not allow non-finite numbers.");
                }
            } else if (value instanceof Float) {
                Float f = (Float)value;
                if (f.isInfinite() || f.isNaN()) {
                    throw new JSONException("JSON does not allow non-finite numbers.");
                }
            }

            this.entries.put(name, value);
        }

        return this;
    }
}
