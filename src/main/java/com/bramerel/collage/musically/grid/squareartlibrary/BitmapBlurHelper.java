package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A box blur in Java, run three times, which comes close to a Gaussian blur.
 */
public class BitmapBlurHelper {

  /**
   * A blurred copy of the same size.
   */
  public Bitmap blur(Context context, Bitmap source, int radius) {
    int w = source.getWidth();
    int h = source.getHeight();
    int[] pixels = new int[w * h];
    source.getPixels(pixels, 0, w, 0, 0, w, h);
    for (int pass = 0; pass < 3; pass++) {
      blurPixels(pixels, w, h, radius);
    }
    Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    blurred.setPixels(pixels, 0, w, 0, 0, w, h);
    return blurred;
  }

  /**
   * One box blur pass of the given radius over ARGB pixels, rows then columns, in place.
   */
  static void blurPixels(int[] pixels, int w, int h, int radius) {
    boxPass(pixels, w, h, 1, w, radius);
    boxPass(pixels, h, w, w, 1, radius);
  }

  /**
   * Blurs each of the lines lines, of length length, whose pixels lie step apart and whose starts
   * lie lineStep apart. Edge pixels are repeated past the ends.
   */
  private static void boxPass(int[] pixels, int length, int lines, int step, int lineStep, int radius) {
    int[] line = new int[length];
    int size = 2 * radius + 1;
    for (int l = 0; l < lines; l++) {
      int start = l * lineStep;
      for (int i = 0; i < length; i++) {
        line[i] = pixels[start + i * step];
      }
      int[] sum = new int[4];
      for (int i = -radius - 1; i < radius; i++) {
        add(sum, line[Math.max(0, Math.min(length - 1, i))], 1);
      }
      for (int i = 0; i < length; i++) {
        add(sum, line[Math.min(length - 1, i + radius)], 1);
        add(sum, line[Math.max(0, i - radius - 1)], -1);
        pixels[start + i * step] = (sum[0] / size) << 24 | (sum[1] / size) << 16 | (sum[2] / size) << 8 | sum[3] / size;
      }
    }
  }

  private static void add(int[] sum, int pixel, int sign) {
    sum[0] += sign * (pixel >>> 24);
    sum[1] += sign * (pixel >> 16 & 0xff);
    sum[2] += sign * (pixel >> 8 & 0xff);
    sum[3] += sign * (pixel & 0xff);
  }

  public static Bitmap scaleBitmap(Bitmap source, int w, int h, boolean filter) {
    return Bitmap.createScaledBitmap(source, w, h, filter);
  }
}
