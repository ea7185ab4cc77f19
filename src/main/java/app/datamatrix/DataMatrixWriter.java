/*
 * Encodes text into a Data Matrix symbol as a BitMatrix of the requested size. encode checks its
 * inputs, reads shape and size hints, compacts the text with HighLevelEncoder, picks a symbol size
 * with SymbolInfo.lookup, appends error-correction codewords and lets DefaultPlacement lay out the
 * bits. encodeMatrix then frames each data region with its border modules, and scaleMatrix
 * enlarges and centers the result.
 */
package app.datamatrix;

import barcode.BarcodeFormat;
import barcode.EncodeHintType;
import barcode.Writer;

import common.BitMatrix;

import encoder.DefaultPlacement;
import encoder.ErrorCorrection;
import encoder.HighLevelEncoder;
import encoder.SymbolInfo;
import encoder.SymbolShapeHint;

import matrix.ByteMatrix;

import java.util.Map;

public final class DataMatrixWriter implements Writer {
    /**
     * Casts an untyped hint to whatever type the receiving parameter expects. Null passes through
     * unchanged, and a hint of the wrong type fails with ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T> T sizeHint(Object value) {
        return (T) value;
    }

    /**
     * Uses the largest whole scale that fits both axes and centers the symbol. Example: a 12x12
     * symbol into 100x50 gives scale min(8, 4) = 4, left (100 - 48) / 2 = 26 and top (50 - 48) / 2
     * = 1. If either requested side is smaller than the symbol, 0 included, the output is the
     * symbol itself at scale 1 with no offset.
     */
    private static BitMatrix scaleMatrix(ByteMatrix matrix, int width, int height) {
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int left = (outputWidth - matrixWidth * scale) / 2;
        int top = (outputHeight - matrixHeight * scale) / 2;
        BitMatrix output;
        if (height < matrixHeight || width < matrixWidth) {
            left = 0;
            top = 0;
            output = new BitMatrix(matrixWidth, matrixHeight);
        } else {
            output = new BitMatrix(width, height);
        }

        output.clear();
        int sourceY = 0;
        int targetY = top;
        while (sourceY < matrixHeight) {
            int sourceX = 0;
            int targetX = left;
            while (sourceX < matrixWidth) {
                if (matrix.get(sourceX, sourceY) == 1) {
                    output.setRegion(targetX, targetY, scale, scale);
                }

                sourceX += 1;
                targetX += scale;
            }

            sourceY += 1;
            targetY += scale;
        }

        return output;
    }

    /**
     * Copies the placed data bits into the full symbol, framing each matrixWidth by matrixHeight
     * region. Each region gets a row of alternating modules above it, a set module before each of
     * its rows, a module alternating by row parity after each row and a fully set row beneath it.
     */
    private static BitMatrix encodeMatrix(DefaultPlacement placement, SymbolInfo symbolInfo, int width, int height) {
        int placementWidth = symbolInfo.getSymbolDataWidth();
        int placementHeight = symbolInfo.getSymbolDataHeight();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int dataY = 0;
        int matrixY = 0;

        while (dataY < placementHeight) {
            int dataX;
            int matrixX;
            int x;
            if (dataY % symbolInfo.matrixHeight == 0) {
                matrixX = 0;

                for (x = 0; x < symbolInfo.getSymbolWidth(); ++x) {
                    // Even columns are set, giving the alternating top edge.
                    matrix.set(matrixX, matrixY, x % 2 == 0);
                    ++matrixX;
                }

                ++matrixY;
            }

            matrixX = 0;
            dataX = 0;

            while (dataX < placementWidth) {
                if (dataX % symbolInfo.matrixWidth == 0) {
                    matrix.set(matrixX, matrixY, true);
                    ++matrixX;
                }

                matrix.set(matrixX, matrixY, placement.getBit(dataX, dataY));
                ++matrixX;
                ++dataX;
                if (dataX % symbolInfo.matrixWidth == 0) {
                    // The module after a region row is set on even data rows, giving the
                    // alternating right edge.
                    matrix.set(matrixX, matrixY, dataY % 2 == 0);
                    ++matrixX;
                }
            }

            ++matrixY;
            // After a region's last data row, a fully set row closes it.
            if (dataY % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1) {
                x = 0;

                for (int i = 0; i < symbolInfo.getSymbolWidth(); ++i) {
                    matrix.set(x, matrixY, true);
                    ++x;
                }

                ++matrixY;
            }

            ++dataY;
        }

        return scaleMatrix(matrix, width, height);
    }

    @Override
    public BitMatrix encode(
            String contents,
            BarcodeFormat format,
            int width,
            int height,
            Map hints
    ) {
        // Checks run in order: empty contents, then a format other than DATA_MATRIX, then negative
        // dimensions, each raising IllegalArgumentException. Zero dimensions are allowed and yield
        // the symbol at its natural size.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != BarcodeFormat.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        } else if (width >= 0 && height >= 0) {
            SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
            Object minSize = null;
            Object maxSize = null;
            if (hints != null) {
                // A shape hint that is not a SymbolShapeHint raises ClassCastException.
                SymbolShapeHint hintShape = (SymbolShapeHint) hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
                if (hintShape != null) {
                    shape = hintShape;
                }

                minSize = hints.get(EncodeHintType.MIN_SIZE);
                maxSize = hints.get(EncodeHintType.MAX_SIZE);
            }

            String encodedContents = HighLevelEncoder.encodeHighLevel(contents, shape, sizeHint(minSize), sizeHint(maxSize));
            SymbolInfo symbolInfo = SymbolInfo.lookup(encodedContents.length(), shape, sizeHint(minSize), sizeHint(maxSize), true);
            String codewords = ErrorCorrection.encodeECC200(encodedContents, symbolInfo);
            DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
            placement.place();
            return encodeMatrix(placement, symbolInfo, width, height);
        } else {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }
    }
}
