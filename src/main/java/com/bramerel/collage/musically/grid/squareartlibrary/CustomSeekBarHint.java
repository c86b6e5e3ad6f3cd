package com.bramerel.collage.musically.grid.squareartlibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar from 0 to 100 whose thumb the value hint is placed over.
 */
public class CustomSeekBarHint extends SeekBar {

  public CustomSeekBarHint(Context context, AttributeSet attrs) {
    super(context, attrs);
    setMax(100);
  }

  public Drawable getSeekBarThumb() {
    return getThumb();
  }
}
