package com.bramerel.collage.musically.grid.squareartlibrary.listener;

public interface ParameterListener {
  /** which is the control shown, in the order of EffectFragment.showControl. */
  void onParameterSelected(int which);
}
