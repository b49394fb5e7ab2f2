package net.selsavan.eisdigital.util;

import android.graphics.Bitmap;

/**
 * Shared image helper: a fast blur for backgrounds.
 */
public class Constants {

    private static final int BLUR_RADIUS = 8;
    private static final int BLUR_PASSES = 3;

    /**
     * Returns a blurred copy; the given bitmap is left as it is. Three box-blur passes, each run
     * over rows and then columns with a sliding window of 2 * radius + 1 pixels (edges clamped),
     * come close to a Gaussian blur. Each channel, alpha included, is averaged separately.
     */
    public static Bitmap fastblur(Bitmap source) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // rows: pixels -> temp
            for (int y = 0; y < h; y++) {
                boxBlurLine(pixels, temp, y * w, 1, w, BLUR_RADIUS);
            }
            // columns: temp -> pixels
            for (int x = 0; x < w; x++) {
                boxBlurLine(temp, pixels, x, w, h, BLUR_RADIUS);
            }
        }

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs one line of length len that starts at offset with the given step between pixels.
     */
    private static void boxBlurLine(int[] in, int[] out, int offset, int step, int len, int radius) {
        int window = 2 * radius + 1;
        int sumA = 0, sumR = 0, sumG = 0, sumB = 0;
        // window centred on index 0, positions before the start repeat the first pixel
        for (int i = -radius; i <= radius; i++) {
            int p = in[offset + clamp(i, len) * step];
            sumA += (p >>> 24) & 0xff;
            sumR += (p >> 16) & 0xff;
            sumG += (p >> 8) & 0xff;
            sumB += p & 0xff;
        }
        for (int i = 0; i < len; i++) {
            out[offset + i * step] = ((sumA / window) << 24) | ((sumR / window) << 16)
                    | ((sumG / window) << 8) | (sumB / window);

            int leaving = in[offset + clamp(i - radius, len) * step];
            int entering = in[offset + clamp(i + radius + 1, len) * step];
            sumA += ((entering >>> 24) & 0xff) - ((leaving >>> 24) & 0xff);
            sumR += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
            sumG += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
            sumB += (entering & 0xff) - (leaving & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
