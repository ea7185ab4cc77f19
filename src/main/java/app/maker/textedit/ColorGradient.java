/*
 * Concrete GradientColors with three shared preset instances and JSON helpers built on the
 * inherited Gson instance.
 */
package app.maker.textedit;

import java.util.List;

public class ColorGradient extends GradientColors {
    public static ColorGradient defaultGradient;
    public static ColorGradient blackGradient;
    public static ColorGradient whiteGradient;

    static {
        defaultGradient = new ColorGradient();
        blackGradient = new ColorGradient(BLACK);
        whiteGradient = new ColorGradient(WHITE);
    }

    /**
     * A parse exception or a null result from Gson (as with null input) returns the shared
     * defaultGradient instance, not a copy, so changing its public direction changes every later
     * fallback too.
     */
    public static ColorGradient parse(String json) {
        ColorGradient gradient = null;
        try {
            gradient = gson.fromJson(json, ColorGradient.class);
        } catch (Exception ex) {
        }
        if (gradient != null) {
            return gradient;
        }
        return defaultGradient;
    }

    /**
     * Serialization errors are swallowed and become an empty string.
     */
    public static String toJson(ColorGradient gradient) {
        try {
            return gson.toJson(gradient);
        } catch (Exception ex) {
            return "";
        }
    }

    public ColorGradient() {
        super();
    }

    public ColorGradient(int... colors) {
        super(colors);
    }

    public ColorGradient(List list) {
        super(list);
    }
}
