package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * The light filters, which follow the built-in filters in the effect list: light drawn onto the
 * picture. Index 0 is a warm leak from the top left corner, 1 a cool glow rising from the bottom,
 * 2 a dark vignette.
 */
public class LightFilterHelper {

  public LightFilterHelper(Context context) {
  }

  public void applyFilter(Bitmap bitmap, int index) {
    int w = bitmap.getWidth();
    int h = bitmap.getHeight();
    float diagonal = (float) Math.hypot(w, h);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if (index == 0) {
      paint.setShader(new RadialGradient(0, 0, diagonal * .8f, Color.rgb(255, 140, 40),
          Color.TRANSPARENT, Shader.TileMode.CLAMP));
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    } else if (index == 1) {
      paint.setShader(new LinearGradient(0, h, 0, 0, Color.rgb(60, 120, 255),
          Color.TRANSPARENT, Shader.TileMode.CLAMP));
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
    } else if (index == 2) {
      paint.setShader(new RadialGradient(w / 2f, h / 2f, diagonal / 2, new int[]{Color.TRANSPARENT,
          Color.TRANSPARENT, Color.argb(200, 0, 0, 0)}, new float[]{0, .5f, 1}, Shader.TileMode.CLAMP));
    } else {
      return;
    }
    new Canvas(bitmap).drawRect(0, 0, w, h, paint);
  }
}
