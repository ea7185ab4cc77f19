/*
 * Width and height holder passed to renderers; setters are package-private, so only code in
 * effects can change the size.
 */
package effects;

public class EffectDimensions {

    EffectDimensions() {

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    void setHeight(int height) {
        this.height = height;
    }

    void setWidth(int width) {
        this.width = width;
    }

    private int width;
    private int height;
}
