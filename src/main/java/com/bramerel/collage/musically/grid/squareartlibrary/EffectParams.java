/*
 * Holds the effect editor's settings as raw slider values and list indices, plus derived numbers
 * the render reads, kept in step with them. Setters of sliders that feed the derived fields call
 * derive after storing. Brightness, contrast and highlights are turned into render values on each
 * getter call instead. copyFrom, differsFrom and reset let a working copy be restored from, or
 * compared with, another. The Parcelable pair saves and restores every raw field in one fixed
 * order, then derives.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.collage.musically.grid.tiltshift.TiltParams;

/**
 * The effect editor's choices: the nine slider values (0 to 100, 50 meaning unchanged), the
 * selected list items (0 meaning none) and the tilt-shift focus, with the values the render reads
 * derived from the sliders.
 */
public class EffectParams implements Parcelable {

  /**
   * Raw slider positions, package-private so createFromParcel can set them without the setters and
   * derive once at the end.
   */
  int brightness = 50;
  int contrast = 50;
  int temperature = 50;
  int saturation = 50;
  int tint = 50;
  int sharpen = 50;
  int blur = 50;
  int highlights = 50;
  int shadows = 50;
  /** Which slider the adjustment bar edits, 0 brightness to 8 shadows. */
  public int adjustmentType = 0;
  public int filterIndex = 0;
  public int borderIndex = 0;
  public int overlayIndex = 0;
  public int textureIndex = 0;
  public int previewEffectIndex = 0;
  public TiltParams tiltParams = new TiltParams();

  /**
   * The colour balance: warmth (temperature - 50) in steps of 256, tint (tint - 50) in the rest.
   */
  public int hueShift = 0;
  public int satShift = 0;
  public float shadowLevel = 0;
  /**
   * Sharpen and blur are one axis in opposite senses: above 0 sharpens, below 0 blurs.
   */
  public float ditherLevel = 0;
  /** Blur above 50 also mixes in the soft tone curve, as the tilt-shift blur does. */
  public float curveStrength = 0;

  /**
   * The derived fields start at zero, which is exactly what derive gives with every slider at 50,
   * so the constructor need not call it.
   */
  public EffectParams() {
  }

  /**
   * Recomputes every derived field from the sliders. Example: temperature 60, tint 45, saturation
   * 70, shadows 25, sharpen 50 and blur 80 give hueShift 10 * 256 - 5 = 2555, satShift 20,
   * shadowLevel -0.5, ditherLevel -0.6 and curveStrength 0.3.
   */
  private void derive() {
    hueShift = (temperature - 50) * 256 + (tint - 50);
    satShift = saturation - 50;
    shadowLevel = (shadows - 50) / 50f;
    ditherLevel = (sharpen - blur) / 50f;
    curveStrength = blur > 50 ? (blur - 50) / 100f : 0;
  }

  /** Added to every channel, -100 to 100. */
  public int getValueShift() {
    // Brightness 75 gives 50; brightness 0 gives -100.
    return (brightness - 50) * 2;
  }

  /** Below 1 lifts the highlights, above 1 lowers them. */
  public float getGamma() {
    // Highlights 70 gives 0.8, 30 gives 1.2, and 50 gives 1.
    return 1 - (highlights - 50) / 100f;
  }

  /** The contrast, -50 to 50. */
  public int getGain() {
    return contrast - 50;
  }

  public int getBrightness() {
    return brightness;
  }

  /**
   * No derive here: brightness, contrast and highlights feed no derived field, and their getters
   * compute from them each time.
   */
  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public int getContrast() {
    return contrast;
  }

  public void setContrast(int contrast) {
    this.contrast = contrast;
  }

  public int getTemperature() {
    return temperature;
  }

  public void setTemperature(int temperature) {
    this.temperature = temperature;
    derive();
  }

  public int getSaturation() {
    return saturation;
  }

  public void setSaturation(int saturation) {
    this.saturation = saturation;
    derive();
  }

  public int getTint() {
    return tint;
  }

  public void setTint(int tint) {
    this.tint = tint;
    derive();
  }

  public int getSharpen() {
    return sharpen;
  }

  public void setSharpen(int sharpen) {
    this.sharpen = sharpen;
    derive();
  }

  public int getBlur() {
    return blur;
  }

  public void setBlur(int blur) {
    this.blur = blur;
    derive();
  }

  public int getHighlights() {
    return highlights;
  }

  public void setHighlights(int highlights) {
    this.highlights = highlights;
  }

  public int getShadows() {
    return shadows;
  }

  public void setShadows(int shadows) {
    this.shadows = shadows;
    derive();
  }

  public void copyFrom(EffectParams other) {
    brightness = other.brightness;
    contrast = other.contrast;
    temperature = other.temperature;
    saturation = other.saturation;
    tint = other.tint;
    sharpen = other.sharpen;
    blur = other.blur;
    highlights = other.highlights;
    shadows = other.shadows;
    adjustmentType = other.adjustmentType;
    filterIndex = other.filterIndex;
    borderIndex = other.borderIndex;
    overlayIndex = other.overlayIndex;
    textureIndex = other.textureIndex;
    previewEffectIndex = other.previewEffectIndex;
    // A null tiltParams stays null; otherwise a new TiltParams is built from it, so this object
    // never holds the other's instance.
    tiltParams = other.tiltParams == null ? null : new TiltParams(other.tiltParams);
    derive();
  }

  /**
   * Compares only the raw fields and tiltParams, the latter by its equals; the derived fields
   * follow from the sliders and need no check.
   */
  public boolean differsFrom(EffectParams other) {
    return brightness != other.brightness || contrast != other.contrast
        || temperature != other.temperature || saturation != other.saturation
        || tint != other.tint || sharpen != other.sharpen || blur != other.blur
        || highlights != other.highlights || shadows != other.shadows
        || adjustmentType != other.adjustmentType || filterIndex != other.filterIndex
        || borderIndex != other.borderIndex || overlayIndex != other.overlayIndex
        || textureIndex != other.textureIndex || previewEffectIndex != other.previewEffectIndex
        || (tiltParams == null ? other.tiltParams != null : !tiltParams.equals(other.tiltParams));
  }

  public void reset() {
    // Copies defaults into this object rather than replacing it, so every holder of the reference
    // sees the reset.
    copyFrom(new EffectParams());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Sixteen ints, then three floats. The int order here fixes the indices createFromParcel
    // reads, so a field added or moved must change both.
    out.writeIntArray(new int[]{brightness, contrast, temperature, saturation, tint, sharpen, blur,
        highlights, shadows, adjustmentType, filterIndex, borderIndex, overlayIndex, textureIndex,
        previewEffectIndex, tiltParams.type.ordinal()});
    out.writeFloatArray(new float[]{tiltParams.centerX, tiltParams.centerY, tiltParams.size});
  }

  public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
    @Override
    public EffectParams createFromParcel(Parcel in) {
      int[] v = in.createIntArray();
      float[] focus = in.createFloatArray();
      EffectParams p = new EffectParams();
      p.brightness = v[0];
      p.contrast = v[1];
      p.temperature = v[2];
      p.saturation = v[3];
      p.tint = v[4];
      p.sharpen = v[5];
      p.blur = v[6];
      p.highlights = v[7];
      p.shadows = v[8];
      p.adjustmentType = v[9];
      p.filterIndex = v[10];
      p.borderIndex = v[11];
      p.overlayIndex = v[12];
      p.textureIndex = v[13];
      p.previewEffectIndex = v[14];
      // The tilt type travels as its ordinal and comes back as the enum constant at that index.
      p.tiltParams.type = TiltParams.TiltType.values()[v[15]];
      p.tiltParams.centerX = focus[0];
      p.tiltParams.centerY = focus[1];
      p.tiltParams.size = focus[2];
      // The fields were set directly, so the derived values are computed once here.
      p.derive();
      return p;
    }

    @Override
    public EffectParams[] newArray(int size) {
      return new EffectParams[size];
    }
  };
}
