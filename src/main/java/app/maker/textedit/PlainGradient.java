/*
 * GradientColors variant built from one colour or several, with three shared preset instances and
 * JSON helpers; parse falls back to a preset whenever reading fails.
 */
package app.maker.textedit;

import java.util.List;

public class PlainGradient extends GradientColors {
    public static PlainGradient defaultGradient;
    public static PlainGradient blackGradient;
    public static PlainGradient whiteGradient;

    static {
        defaultGradient = new PlainGradient(BLACK);
        blackGradient = new PlainGradient(WHITE);
        whiteGradient = new PlainGradient(BLACK);
    }

    /**
     * Malformed JSON, an exception or a null result returns the shared blackGradient instance
     * rather than a new object, so callers must not modify what they get back.
     */
    public static PlainGradient parse(String json) {
        PlainGradient gradient = null;
        try {
            gradient = gson.fromJson(json, PlainGradient.class);
        } catch (Exception ex) {
        }
        if (gradient != null) {
            return gradient;
        }
        return blackGradient;
    }

    /**
     * Serialization errors become an empty string instead of propagating.
     */
    public static String toJson(PlainGradient gradient) {
        try {
            return gson.toJson(gradient);
        } catch (Exception ex) {
            return "";
        }
    }

    public PlainGradient(int color) {
        super(color);
    }

    public PlainGradient(String color) {
        super(color);
    }

    public PlainGradient(List list) {
        super(list);
    }

    public PlainGradient(int... colors) {
        super(colors);
    }
}
