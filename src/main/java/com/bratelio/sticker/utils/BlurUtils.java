/*
 * Blurs a bitmap's colour channels with a stack blur. A horizontal pass reads each row into
 * separate red, green and blue arrays. A vertical pass then reads those arrays column by column
 * and writes the result back into the pixel buffer. Both passes keep a ring buffer of the current
 * window and running sums, so sliding one pixel costs a fixed number of additions however large
 * the radius is. Pixels past an edge repeat the nearest edge pixel, and no state is shared between
 * calls.
 */
package com.bratelio.sticker.utils;

import android.graphics.Bitmap;

public abstract class BlurUtils {
    // Stack blur over the RGB channels; the alpha channel of each pixel is kept.
    public static Bitmap stackBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        // When reuse is allowed the input bitmap itself is changed and returned; otherwise a
        // mutable copy with the same config is blurred and the input is left alone.
        if (canReuseInBitmap) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        }

        // A radius of zero or less returns the bitmap unblurred, which is the copy when reuse is
        // off.
        if (radius < 1) {
            return bitmap;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The pixel buffer plus the three channel arrays each hold w*h ints, so working memory
            // is about four ints per pixel.
            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);
            int wm = w - 1;
            int hm = h - 1;
            int wh = w * h;
            int div = radius + radius + 1;
            int[] r = new int[wh];
            int[] g = new int[wh];
            int[] b = new int[wh];
            int[] vmin = new int[Math.max(w, h)];
            // divsum is the total weight of the triangular window, ((div+1)/2) squared, which is
            // (radius+1) squared; for radius 1 the weights are 1,2,1 and divsum is 4.
            int divsum = div + 1 >> 1;
            divsum *= divsum;
            // dv turns a weighted sum into an average by lookup instead of division; for radius 1
            // it has 1024 entries, enough for the largest sum 255*4=1020, and dv[1020] is 255.
            int[] dv = new int[256 * divsum];

            int i;
            for(i = 0; i < 256 * divsum; ++i) {
                dv[i] = i / divsum;
            }

            i = 0;
            // Ring buffer of the div RGB triples currently inside the window.
            int[][] stack = new int[div][3];
            int r1 = radius + 1;
            int yw = 0;

            int x;
            for(int y = 0; y < h; ++y) {
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;

                int rbs;
                // Primes the window for a row; the index is clamped to [0, wm], so positions left
                // of the row repeat its first pixel. Pixels right of centre go into the in-sums,
                // while the centre and left pixels go into the out-sums.
                for(x = -radius; x <= radius; ++x) {
                    int p = pix[yw + Math.min(wm, Math.max(x, 0))];
                    int[] sir = stack[x + radius];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & '\uff00') >> 8;
                    sir[2] = p & 255;
                    rbs = r1 - Math.abs(x);
                    rSum += sir[0] * rbs;
                    gSum += sir[1] * rbs;
                    bSum += sir[2] * rbs;
                    if (x > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                    } else {
                        rOutSum += sir[0];
                        gOutSum += sir[1];
                        bOutSum += sir[2];
                    }
                }

                int stackpointer = radius;

                for(x = 0; x < w; ++x) {
                    r[i] = dv[rSum];
                    g[i] = dv[gSum];
                    b[i] = dv[bSum];
                    // Sliding right: dropping the out-sums removes one weight step from the left
                    // half, then the oldest entry (the left end, found by stackstart) is replaced
                    // by the pixel entering on the right.
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    rOutSum -= sir[0];
                    gOutSum -= sir[1];
                    bOutSum -= sir[2];
                    // The entering index is the same for every row, so it is cached on the first
                    // row; for w=5 and radius 2, x=0,1,2 give 3,4,4.
                    if (y == 0) {
                        vmin[x] = Math.min(x + radius + 1, wm);
                    }

                    int p = pix[yw + vmin[x]];
                    sir[0] = (p & 0xff0000) >> 16;
                    sir[1] = (p & '\uff00') >> 8;
                    sir[2] = p & 255;
                    rInSum += sir[0];
                    gInSum += sir[1];
                    bInSum += sir[2];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    // After advancing, the new centre pixel moves from the in-sums to the
                    // out-sums, keeping both halves correct for the next step.
                    ++stackpointer;
                    stackpointer %= div;
                    sir = stack[stackpointer % div];
                    rOutSum += sir[0];
                    rInSum -= sir[0];
                    gOutSum += sir[1];
                    gInSum -= sir[1];
                    bOutSum += sir[2];
                    bInSum -= sir[2];
                    ++i;
                }

                yw += w;
            }

            for(x = 0; x < w; ++x) {
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;
                int yy = -radius;
                // yp starts negative, and Math.max(0, yp) clamps rows above the top to row 0.
                int yp = yy * w;

                for(; yy <= radius; ++yy) {
                    int yi = Math.max(0, yp) + x;
                    int[] sir = stack[yy + radius];
                    sir[0] = r[yi];
                    sir[1] = g[yi];
                    sir[2] = b[yi];
                    int rbs = r1 - Math.abs(yy);
                    rSum += r[yi] * rbs;
                    gSum += g[yi] * rbs;
                    bSum += b[yi] * rbs;
                    if (yy > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                    } else {
                        rOutSum += sir[0];
                        gOutSum += sir[1];
                        bOutSum += sir[2];
                    }

                    // yp stops growing at the last row, so positions below the bottom repeat that
                    // row.
                    if (yy < hm) {
                        yp += w;
                    }
                }

                i = x;
                int stackpointer = radius;

                for(int y = 0; y < h; ++y) {
                    // Masking with -16777216 (0xff000000) keeps the original alpha, while the
                    // blurred channels fill the lower 24 bits.
                    pix[i] = pix[i] & -16777216 | dv[rSum] << 16 | dv[gSum] << 8 | dv[bSum];
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    int stackstart = stackpointer - radius + div;
                    int[] sir = stack[stackstart % div];
                    rOutSum -= sir[0];
                    gOutSum -= sir[1];
                    bOutSum -= sir[2];
                    if (x == 0) {
                        // Stores the entering row's offset, clamped to the last row and
                        // premultiplied by w; it is cached on the first column because it is the
                        // same for all columns.
                        vmin[y] = Math.min(y + r1, hm) * w;
                    }

                    int p = x + vmin[y];
                    sir[0] = r[p];
                    sir[1] = g[p];
                    sir[2] = b[p];
                    rInSum += r[p];
                    gInSum += g[p];
                    bInSum += b[p];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    ++stackpointer;
                    stackpointer %= div;
                    sir = stack[stackpointer];
                    rOutSum += sir[0];
                    rInSum -= sir[0];
                    gOutSum += sir[1];
                    gInSum -= sir[1];
                    bOutSum += sir[2];
                    bInSum -= sir[2];
                    // Moves down one row in the same column.
                    i += w;
                }
            }

            bitmap.setPixels(pix, 0, w, 0, 0, w, h);
            return bitmap;
        }
    }
}
