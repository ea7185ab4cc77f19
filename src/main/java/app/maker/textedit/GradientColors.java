/*
 * Base for colour specs holding one or more ARGB ints, a kind tag and a drawing direction;
 * subclasses add presets and Gson helpers. The constructors set kind 0 when no colours are given,
 * 1 for a single colour and 2 for several. createShader turns the colour array into a
 * LinearGradient spanning a width-by-height box, chosen by direction. Equality and hashing look
 * only at the colour array and its multi flag and ignore kind and direction.
 */
package app.maker.textedit;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

public abstract class GradientColors {
    public static final int GRADIENT_COLOR_LEFT_TO_RIGHT = 0;
    public static final int GRADIENT_COLOR_REVERSE_LEFT_TO_RIGHT = 1;
    public static final int GRADIENT_COLOR_TOP_TO_BOTTOM = 2;
    public static final int GRADIENT_COLOR_REVERSE_TOP_TO_BOTTOM = 3;

    public static final int WHITE = Color.parseColor("#FFFFFF");
    public static final int BLACK = Color.parseColor("#000000");

    /**
     * Shared by every subclass for its parse and toJson helpers.
     */
    protected static Gson gson = new Gson();

    private int kind;
    private int[] colors;

    /**
     * Public and mutable; createShader reads it on each call, so a change after construction
     * alters every later shader.
     */
    public int direction = GRADIENT_COLOR_LEFT_TO_RIGHT;

    protected GradientColors() {
        kind = 0;
    }

    protected GradientColors(int color) {
        kind = 1;
        colors = new int[]{color};
    }

    protected GradientColors(String color) {
        kind = 1;
        colors = new int[]{Color.parseColor(color)};
    }

    /**
     * Each element must be a String that Color.parseColor accepts, such as "#FF0000"; anything
     * else makes the cast or the parse throw.
     */
    protected GradientColors(List list) {
        if (list.size() > 1) {
            kind = 2;
        } else {
            kind = 1;
        }
        colors = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.colors[i] = Color.parseColor((String) list.get(i));
        }
    }

    protected GradientColors(int... colors) {
        if (colors.length > 1) {
            kind = 2;
        } else {
            kind = 1;
        }
        // Keeps the caller's array itself, so later writes to that array show through getColors
        // and createShader.
        this.colors = colors;
    }

    public boolean isSameAs(GradientColors other) {
        if (this.isMulti() != other.isMulti()) {
            return false;
        }
        return Arrays.equals(colors, other.colors);
    }

    public int getFirstColor() {
        return colors[0];
    }

    public int[] getColors() {
        return this.colors;
    }

    /**
     * Positions are passed as null, so the colours are spaced evenly: with width 100 and two
     * colours, left-to-right puts the first at x=0 and the second at x=100, and reverse swaps
     * them.
     */
    public LinearGradient createShader(int width, int height) {
        if (direction == GRADIENT_COLOR_LEFT_TO_RIGHT) {
            return new LinearGradient(0f, 0f, width, 0f, colors, null, Shader.TileMode.CLAMP);
        } else if (direction == GRADIENT_COLOR_REVERSE_LEFT_TO_RIGHT) {
            return new LinearGradient(width, 0f, 0, 0, colors, null, Shader.TileMode.CLAMP);
        } else if (direction == GRADIENT_COLOR_TOP_TO_BOTTOM) {
            return new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
        } else if (direction == GRADIENT_COLOR_REVERSE_TOP_TO_BOTTOM) {
            return new LinearGradient(0, height, 0, 0, colors, null, Shader.TileMode.CLAMP);
        }
        // Any unknown direction value draws the same right-to-left gradient as
        // GRADIENT_COLOR_REVERSE_LEFT_TO_RIGHT.
        return new LinearGradient(width, 0f, 0, 0, colors, null, Shader.TileMode.CLAMP);
    }

    public int getKind() {
        return this.kind;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GradientColors that = (GradientColors) o;
        if (this.isMulti() != that.isMulti()) return false;
        return Arrays.equals(colors, that.colors);
    }

    @Override
    public int hashCode() {
        // Hashes the same two inputs that equals compares, so equal objects get equal hashes.
        int result = Boolean.hashCode(isMulti());
        result = 31 * result + Arrays.hashCode(colors);
        return result;
    }

    public boolean isMulti() {
        return this.colors.length > 1;
    }
}
