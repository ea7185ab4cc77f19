/*
 * Single-colour spec that adds a shadow offset and blur radius to GradientColors, with JSON
 * round-trip helpers.
 */
package app.maker.textedit;

public class ShadowColor extends GradientColors {
    /**
     * There is no preset fallback here: malformed JSON or null input returns null, so callers must
     * check the result.
     */
    public static ShadowColor parse(String json) {
        ShadowColor color = null;
        try {
            color = gson.fromJson(json, ShadowColor.class);
        } catch (Exception ex) {
        }
        return color;
    }

    public static String toJson(ShadowColor gradient) {
        try {
            return gson.toJson(gradient);
        } catch (Exception ex) {
            return "";
        }
    }

    public ShadowColor(float offsetX, float offsetY, float radius, String color) {
        super(color);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.radius = radius;
    }

    public float offsetX;
    public float offsetY;
    public float radius;
}
