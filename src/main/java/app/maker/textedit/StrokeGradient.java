/*
 * Colour spec for a stroke that adds a width to GradientColors; the black and white presets use
 * width 8, and the no-arg default has width 0 and no colours.
 */
package app.maker.textedit;

public class StrokeGradient extends GradientColors {
    public static StrokeGradient defaultInstance = new StrokeGradient();
    public static StrokeGradient blackInstance = new StrokeGradient(BLACK, 8);
    public static StrokeGradient whiteInstance = new StrokeGradient(WHITE, 8);

    /**
     * On failure or a null result, returns the shared defaultInstance, so changing the returned
     * width or direction changes that shared preset as well.
     */
    public static StrokeGradient parse(String json) {
        StrokeGradient gradient = null;
        try {
            gradient = gson.fromJson(json, StrokeGradient.class);
        } catch (Exception ex) {
        }
        if (gradient != null) {
            return gradient;
        }
        return defaultInstance;
    }

    public static String toJson(StrokeGradient gradient) {
        try {
            return gson.toJson(gradient);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Gson reads and writes this public field directly by reflection, beside the getter and
     * setter.
     */
    public float width = 0;

    public StrokeGradient() {
        super();
    }

    public StrokeGradient(String color, float width) {
        super(color);
        this.width = width;
    }

    public StrokeGradient(int color, float width) {
        super(color);
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
