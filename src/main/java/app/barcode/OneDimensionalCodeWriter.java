/*
 * Base for one-dimensional ZXing Writers. A subclass turns text into a row of modules through
 * encodeContent. encode rejects empty text and negative sizes, picks the margin from the MARGIN
 * hint or getDefaultMargin, and hands the row to renderResult. renderResult scales the row by a
 * whole-number factor, centres it, and stretches each bar to the full height.
 */
package app.barcode;

import com.google.zxing.Writer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public abstract class OneDimensionalCodeWriter implements Writer {
    /**
     * Writes runs of alternating colour starting with startColor, and returns how many modules it
     * wrote so the caller can move pos on. For example, pattern {2,1} with startColor true at pos
     * 0 writes true, true, false and returns 3. target must have room for the sum of the pattern.
     */
    protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
        int numAdded = 0;
        boolean color = startColor;
        int count = pattern.length;
        int pos1 = 0;
        int pos2 = pos;
        while (pos1 < count) {
            int len = pattern[pos1];

            // pos2 moves forward in the loop header and j in the body, so both advance once per
            // module written.
            for (int j = 0; j < len; ++pos2) {
                target[pos2] = color;
                ++j;
            }

            numAdded += len;
            color = !color;
            ++pos1;
        }

        return numAdded;
    }

    public abstract boolean[] encodeContent(String src);

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        // Passing null hints means the margin from getDefaultMargin is used.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) {
        // A width or height of zero is allowed; renderResult then uses the row's own width and a
        // height of 1.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (width >= 0 && height >= 0) {
            int sidesMargin = this.getDefaultMargin();
            if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
                // The hint value is parsed from its toString, so an Integer or a numeric String
                // works, and any other text throws NumberFormatException.
                sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }

            boolean[] code = this.encodeContent(contents);
            return renderResult(code, width, height, sidesMargin);
        } else {
            throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + "x" + height);
        }
    }

    private static BitMatrix renderResult(boolean[] code, int width, int height, int sidesMargin) {
        int inputWidth = code.length;
        // sidesMargin is the total margin across both sides, not the margin for each side.
        int fullWidth = inputWidth + sidesMargin;
        int outputWidth = Math.max(width, fullWidth);
        int outputHeight = Math.max(1, height);
        // Whole-number scale per module. Example: a 41-module row with margin 10 gives fullWidth
        // 51; a requested width of 200 gives multiple 3, a 123-pixel code and a left padding of
        // (200 - 123) / 2 = 38.
        int multiple = outputWidth / fullWidth;
        int leftPadding = (outputWidth - inputWidth * multiple) / 2;
        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        // leftPadding doubles as the x cursor and moves forward by one module's scaled width on
        // each step.
        for (int inputX = 0; inputX < inputWidth; leftPadding += multiple) {
            if (code[inputX]) {
                output.setRegion(leftPadding, 0, multiple, outputHeight);
            }

            ++inputX;
        }

        return output;
    }

    /**
     * Subclasses may override this to change the quiet zone used when no MARGIN hint is given.
     */
    public int getDefaultMargin() {
        return 10;
    }
}
