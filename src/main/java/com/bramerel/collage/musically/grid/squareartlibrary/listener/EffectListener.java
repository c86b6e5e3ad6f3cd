/*
 * A callback that takes one flag saying whether an effect changed.
 */
package com.bramerel.collage.musically.grid.squareartlibrary.listener;

public interface EffectListener {
  void onEffectChanged(boolean changed);
}
