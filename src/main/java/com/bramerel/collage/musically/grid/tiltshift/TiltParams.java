package com.bramerel.collage.musically.grid.tiltshift;

import java.util.Objects;

/**
 * The tilt-shift focus: its type, its centre as fractions of width and height, and its size as a
 * fraction of the picture (the radius of a radial focus, the height of a linear band).
 */
public class TiltParams {

  public enum TiltType {
    NONE, RADIAL, LINEAR
  }

  public TiltType type = TiltType.NONE;
  public float centerX = .5f;
  public float centerY = .5f;
  public float size = .25f;

  public TiltParams() {
  }

  public TiltParams(TiltParams other) {
    type = other.type;
    centerX = other.centerX;
    centerY = other.centerY;
    size = other.size;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TiltParams)) {
      return false;
    }
    TiltParams p = (TiltParams) o;
    return type == p.type && centerX == p.centerX && centerY == p.centerY && size == p.size;
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, centerX, centerY, size);
  }
}
