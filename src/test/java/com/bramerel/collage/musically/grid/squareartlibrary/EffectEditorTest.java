/*
 * Robolectric tests of the effects editor, EffectFragment, and its EffectParams model. The tests
 * open the editor on a generated photo, pick a thumbnail by clicking a child of the recycler's
 * first child, and move a slider by calling the SeekBar's registered listener around setProgress.
 * They then check the parameters and whether the activity's photo pixels changed. Cancel and back,
 * activity recreation, paid items and the calls a host makes are covered. A last test checks
 * EffectParams alone: its derived fields, parcel round trip, copy and reset.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.tiltshift.TiltParams;
import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EffectEditorTest {

  /**
   * Reads every pixel row by row with stride equal to the width, so whole images can be compared
   * with Arrays.equals.
   */
  static int[] pixels(Bitmap b) {
    int[] p = new int[b.getWidth() * b.getHeight()];
    b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    return p;
  }

  /**
   * The fixed file name means each call overwrites the same cache file.
   */
  static MainActivity openEffects(Bitmap photo) throws Exception {
    MainActivity activity = launch(writePng(photo, "effects.png"));
    click(activity, R.id.button_effects);
    return activity;
  }

  static EffectFragment effects(MainActivity activity) {
    return (EffectFragment) screen(activity);
  }

  /** Taps item index of a thumbnail row: the stand-in RecyclerView holds one row of items. */
  public static void tapItem(MainActivity activity, int recyclerId, int index) throws Exception {
    // The recycler's first child is treated as the row of thumbnails, and index picks a child of
    // that row.
    ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(recyclerId)).getChildAt(0);
    row.getChildAt(index).performClick();
    finishBackgroundWork();
  }

  /** Opens a slider's panel, moves the bar to value and lets go of it. */
  static void slide(MainActivity activity, int buttonId, int value) throws Exception {
    click(activity, buttonId);
    SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar_adjustment);
    // The listener comes from the shadow, so the start and stop callbacks a finger drag would
    // trigger can be called by hand; setProgress alone reports only a progress change.
    SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
    listener.onStartTrackingTouch(bar);
    bar.setProgress(value);
    listener.onStopTrackingTouch(bar);
    finishBackgroundWork();
  }

  @Test
  public void aFilterAndASliderChangeTheShownPhoto() throws Exception {
    MainActivity activity = openEffects(colourful(40, 30));
    int[] original = pixels(photo(activity));
    click(activity, R.id.button_fx);
    tapItem(activity, R.id.filter_RecyclerView, 2);
    // The tapped position becomes filterIndex.
    assertEquals(2, effects(activity).effectParams.filterIndex);
    int[] sepia = pixels(photo(activity));
    assertFalse(Arrays.equals(original, sepia));

    // Bar value 80 is stored as brightness 80, and the render must differ from the filtered photo.
    slide(activity, R.id.button_brightness, 80);
    assertEquals(80, effects(activity).effectParams.getBrightness());
    assertFalse(Arrays.equals(sepia, pixels(photo(activity))));
  }

  @Test
  public void cancelPutsBackTheParametersFromBefore() throws Exception {
    MainActivity activity = openEffects(colourful(40, 30));
    EffectFragment fragment = effects(activity);
    slide(activity, R.id.button_contrast, 70);
    // Ok commits 70, the value that cancel later returns to.
    click(activity, R.id.button_lib_ok);
    slide(activity, R.id.button_contrast, 95);
    assertEquals(95, fragment.effectParams.getContrast());
    click(activity, R.id.button_lib_cancel);
    // Cancel brings back the committed 70, not the default 50.
    assertEquals(70, fragment.effectParams.getContrast());

    // Back in a panel restores as cancel does; back in the menu closes the editor.
    slide(activity, R.id.button_saturation, 10);
    activity.onBackPressed();
    // Saturation 10 was never committed, so back returns it to the default 50 and the editor stays
    // open.
    assertEquals(50, fragment.effectParams.getSaturation());
    assertSame(fragment, screen(activity));
    activity.onBackPressed();
    assertNull(screen(activity));
  }

  @Test
  public void theParametersSurviveTheActivityBeingRecreated() throws Exception {
    ActivityController<MainActivity> controller = start(writePng(colourful(40, 30), "recreate.png"));
    click(controller.get(), R.id.button_effects);
    click(controller.get(), R.id.button_fx);
    tapItem(controller.get(), R.id.filter_RecyclerView, 5);
    slide(controller.get(), R.id.button_tint, 30);

    // recreate destroys the activity and builds a new one from its saved state; the asserts below
    // show the fragment's params survive this.
    controller.recreate();
    finishBackgroundWork();
    MainActivity activity = controller.get();
    EffectFragment fragment = effects(activity);
    assertEquals(5, fragment.effectParams.filterIndex);
    assertEquals(30, fragment.effectParams.getTint());
    // The adapter's highlighted thumbnail is restored as well as filterIndex.
    assertEquals(5, fragment.filterAdapter.getSelection());

    // The restored editor renders onto the reloaded photo for the restored activity.
    int[] restored = pixels(photo(activity));
    slide(activity, R.id.button_shadows, 90);
    // A new slider value must render onto the reloaded photo of the new activity, which is still
    // 40 wide.
    assertFalse(Arrays.equals(restored, pixels(photo(activity))));
    assertEquals(40, photo(activity).getWidth());
  }

  @Test
  public void aPaidItemShowsThePurchasePromptAndLeavesTheParameters() throws Exception {
    MainActivity activity = openEffects(colourful(40, 30));
    EffectFragment fragment = effects(activity);
    Bitmap before = photo(activity);
    click(activity, R.id.button_texture);
    // With the last free index at 1, index 2 is a paid item.
    fragment.textureAdapter.lastFreeIndex = 1;
    tapItem(activity, R.id.texture_RecyclerView, 2);
    assertEquals(activity.getString(R.string.buy_pro), ShadowToast.getTextOfLatestToast());
    assertEquals(0, fragment.effectParams.textureIndex);
    assertEquals(0, fragment.textureAdapter.getSelection());
    // Same instance: the paid tap rendered nothing.
    assertSame(before, photo(activity));

    tapItem(activity, R.id.texture_RecyclerView, 1);
    // Index 1 is within the free range and is applied.
    assertEquals(1, fragment.effectParams.textureIndex);
  }

  @Test
  public void theHostCallsReachTheEditor() throws Exception {
    MainActivity activity = openEffects(colourful(40, 30));
    EffectFragment fragment = effects(activity);
    final int[] selected = {-1};
    fragment.setParameterListener(which -> selected[0] = which);
    // Index 9 is passed to the listener, shows child 4 and gives the panel the sharpen label.
    fragment.setSelectedIndex(9);
    assertEquals(9, selected[0]);
    assertEquals(4, fragment.getCurrentChild());
    assertEquals(activity.getString(R.string.effect_sharpen),
        ((android.widget.TextView) activity.findViewById(R.id.lib_current_adjustmen_label)).getText().toString());
    fragment.setSelectedIndex(14);
    // Index 14 is not passed on; the listener still holds 9.
    assertEquals(9, selected[0]);

    int[] original = pixels(photo(activity));
    // The arguments set brightness, saturation, contrast and temperature, in that order.
    fragment.applyParams(70, 60, 55, 45);
    finishBackgroundWork();
    assertEquals(70, fragment.effectParams.getBrightness());
    assertEquals(60, fragment.effectParams.getSaturation());
    assertEquals(55, fragment.effectParams.getContrast());
    assertEquals(45, fragment.effectParams.getTemperature());
    assertFalse(Arrays.equals(original, pixels(photo(activity))));

    EffectParams params = new EffectParams();
    params.filterIndex = 3;
    params.setBrightness(35);
    fragment.setEffectParams(params);
    finishBackgroundWork();
    assertEquals(3, fragment.filterAdapter.getSelection());
    assertEquals(35, ((SeekBar) activity.findViewById(R.id.seek_bar_adjustment)).getProgress());
    // The saturation of 60 from applyParams is gone, so setEffectParams replaces every value
    // rather than merging.
    assertEquals(50, fragment.effectParams.getSaturation());
  }

  @Test
  public void effectParamsRules() {
    EffectParams p = new EffectParams();
    assertEquals(0, p.hueShift);
    assertEquals(0, p.satShift);
    assertEquals(0, p.getValueShift());
    assertEquals(1f, p.getGamma(), 0);
    assertEquals(0, p.getGain());
    assertEquals(0, p.shadowLevel, 0);
    assertEquals(0, p.ditherLevel, 0);
    assertEquals(0, p.curveStrength, 0);

    // Temperature and tint share hueShift without mixing up; sharpen and blur pull dither apart.
    p.setTemperature(70);
    p.setTint(40);
    // Temperature 70 is 20 above neutral 50 and adds 20 * 256; tint 40 is 10 below and subtracts
    // 10, giving 5120 - 10 = 5110.
    assertEquals(20 * 256 - 10, p.hueShift);
    p.setSharpen(80);
    // Sharpen 80 is 30 above 50, and 30 / 50 = .6.
    assertEquals(.6f, p.ditherLevel, 1e-6);
    p.setBlur(90);
    // Blur shares ditherLevel with sharpen, so with sharpen still at 80, blur 90 pushes dither
    // below zero and sets curveStrength.
    assertEquals(-.2f, p.ditherLevel, 1e-6);
    assertEquals(.4f, p.curveStrength, 1e-6);
    p.setBrightness(100);
    p.setContrast(0);
    p.setHighlights(100);
    p.setShadows(0);
    p.setSaturation(75);
    assertEquals(100, p.getValueShift());
    assertEquals(-50, p.getGain());
    assertEquals(.5f, p.getGamma(), 1e-6);
    assertEquals(-1f, p.shadowLevel, 1e-6);
    // Saturation 75 is 25 above neutral 50.
    assertEquals(25, p.satShift);
    p.filterIndex = 7;
    p.tiltParams.type = TiltParams.TiltType.LINEAR;
    p.tiltParams.centerY = .3f;

    Parcel parcel = Parcel.obtain();
    p.writeToParcel(parcel, 0);
    // The parcel is rewound to the start before CREATOR reads it back.
    parcel.setDataPosition(0);
    EffectParams restored = EffectParams.CREATOR.createFromParcel(parcel);
    assertFalse(restored.differsFrom(p));
    // hueShift and ditherLevel are also compared outright after the round trip.
    assertEquals(p.hueShift, restored.hueShift);
    assertEquals(p.ditherLevel, restored.ditherLevel, 0);

    EffectParams copy = new EffectParams();
    // After all those setters, a fresh instance differs from p.
    assertTrue(copy.differsFrom(p));
    copy.copyFrom(p);
    assertFalse(copy.differsFrom(p));
    assertEquals(p.satShift, copy.satShift);
    copy.tiltParams.centerX = .9f;
    assertTrue(copy.differsFrom(p));
    // Changing the copy's tilt centre leaves p's at .5, so copyFrom does not share p's TiltParams
    // object with the copy.
    assertEquals(.5f, p.tiltParams.centerX, 0);

    p.reset();
    assertFalse(p.differsFrom(new EffectParams()));
    assertEquals(0, p.hueShift);
    // reset also clears the derived hueShift and curveStrength.
    assertEquals(0, p.curveStrength, 0);
  }
}
