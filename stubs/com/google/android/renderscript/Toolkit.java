// Stand-in for the RenderScript Intrinsics Replacement Toolkit (not served by a package registry).
// Only blur, in plain Java.
package com.google.android.renderscript;

import android.graphics.Bitmap;

/**
 * A Gaussian blur approximated by three box blurs on premultiplied pixels, clamped at the edges.
 */
public final class Toolkit {

    public static final Toolkit INSTANCE = new Toolkit();

    private Toolkit() {
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size holding the blurred input. radius is 1..25.
     */
    public Bitmap blur(Bitmap inputBitmap, int radius) {
        int w = inputBitmap.getWidth();
        int h = inputBitmap.getHeight();
        int[] pixels = new int[w * h];
        inputBitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] boxes = boxSizes(0.4f * radius + 0.6f, 3);
        int[] channel = new int[w * h];
        int[] temp = new int[w * h];
        int[] result = new int[w * h];

        // Colour channels are blurred premultiplied, so transparent pixels add no colour.
        for (int shift = 0; shift <= 16; shift += 8) {
            for (int i = 0; i < pixels.length; i++) {
                int a = pixels[i] >>> 24;
                channel[i] = (((pixels[i] >> shift) & 0xFF) * a + 127) / 255;
            }
            blurChannel(channel, temp, w, h, boxes);
            for (int i = 0; i < pixels.length; i++)
                result[i] |= channel[i] << shift;
        }

        for (int i = 0; i < pixels.length; i++)
            channel[i] = pixels[i] >>> 24;
        blurChannel(channel, temp, w, h, boxes);

        for (int i = 0; i < pixels.length; i++) {
            int a = channel[i];
            int c = result[i];
            if (a == 0) {
                pixels[i] = 0;
                continue;
            }
            int r = Math.min(255, (((c >> 16) & 0xFF) * 255 + a / 2) / a);
            int g = Math.min(255, (((c >> 8) & 0xFF) * 255 + a / 2) / a);
            int b = Math.min(255, ((c & 0xFF) * 255 + a / 2) / a);
            pixels[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Odd box widths whose successive application approximates a Gaussian of the given sigma.
     */
    private static int[] boxSizes(float sigma, int n) {
        double ideal = Math.sqrt(12 * sigma * sigma / n + 1);
        int lower = (int) Math.floor(ideal);
        if (lower % 2 == 0)
            lower--;
        int upper = lower + 2;
        double mIdeal = (12 * sigma * sigma - n * lower * lower - 4 * n * lower - 3 * n) / (-4.0 * lower - 4);
        long m = Math.round(mIdeal);
        int[] sizes = new int[n];
        for (int i = 0; i < n; i++)
            sizes[i] = i < m ? lower : upper;
        return sizes;
    }

    private static void blurChannel(int[] channel, int[] temp, int w, int h, int[] boxes) {
        for (int size : boxes) {
            int r = (size - 1) / 2;
            boxPass(channel, temp, w, h, r, 1, w);
            boxPass(temp, channel, h, w, r, w, 1);
        }
    }

    /**
     * Sliding-window box blur along lines of the given length. step is the index distance between
     * neighbours on a line and lineStep the distance between line starts. Edge pixels repeat.
     */
    private static void boxPass(int[] src, int[] dst, int length, int lines, int r, int step, int lineStep) {
        int d = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int last = length - 1;
            int sum = 0;
            for (int k = -r; k <= r; k++)
                sum += src[base + Math.max(0, Math.min(last, k)) * step];
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (sum + d / 2) / d;
                int out = Math.max(0, i - r);
                int in = Math.min(last, i + r + 1);
                sum += src[base + in * step] - src[base + out * step];
            }
        }
    }
}
