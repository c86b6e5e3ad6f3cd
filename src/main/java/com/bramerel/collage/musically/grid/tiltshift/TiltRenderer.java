package com.bramerel.collage.musically.grid.tiltshift;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;

/**
 * Draws the blurred picture over the sharp one outside the focus, with a soft edge.
 */
public class TiltRenderer {

  /**
   * The blurred bitmap is stretched to width x height. A radial focus is a circle of radius size
   * times the smaller side, a linear one a horizontal band size times the height; either fades
   * into the blur over half its size again. NONE draws nothing.
   */
  public static void draw(Canvas canvas, Bitmap blurred, int width, int height, TiltParams params) {
    if (params == null || params.type == TiltParams.TiltType.NONE || blurred == null) {
      return;
    }
    int layer = canvas.saveLayer(0, 0, width, height, null);
    canvas.drawBitmap(blurred, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
    // The focus is cut out of the blurred layer, so the sharp picture beneath shows there.
    Paint cut = new Paint();
    cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    float cx = params.centerX * width;
    float cy = params.centerY * height;
    if (params.type == TiltParams.TiltType.RADIAL) {
      float radius = params.size * Math.min(width, height);
      cut.setShader(new RadialGradient(cx, cy, radius * 1.5f,
          new int[]{Color.BLACK, Color.BLACK, Color.TRANSPARENT}, new float[]{0, 2 / 3f, 1},
          Shader.TileMode.CLAMP));
    } else {
      float half = params.size * height / 2;
      cut.setShader(new LinearGradient(0, cy - half * 1.5f, 0, cy + half * 1.5f,
          new int[]{Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT},
          new float[]{0, 1 / 6f, 5 / 6f, 1}, Shader.TileMode.CLAMP));
    }
    canvas.drawRect(0, 0, width, height, cut);
    canvas.restoreToCount(layer);
  }
}
