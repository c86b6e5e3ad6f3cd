/*
 * Robolectric tests that measure what the effects editor does to pixels, not only whether they
 * changed. They build photos in code, run each filter, slider, frame, light overlay and texture
 * through the editor, and compare summary numbers from measure against the unedited photo. The
 * blur helper is also called directly on a black-to-white edge. The slider test relies on the
 * order of its buttons array matching the order of measure's results.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static com.bramerel.collage.musically.grid.squareartlibrary.EffectEditorTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.collage.musically.grid.MainActivity;
import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EffectImageTest {

  /** The colourful photo with light and dark stripes, four pixels wide, for edges. */
  static Bitmap striped(int w, int h) {
    // Stripes four pixels wide add or subtract 30 on every channel. colourful's channels run from
    // 40 to 219, so the results stay between 10 and 249.
    Bitmap b = colourful(w, h);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        int p = b.getPixel(x, y);
        int d = (x / 4) % 2 == 0 ? 30 : -30;
        b.setPixel(x, y, Color.rgb(Color.red(p) + d, Color.green(p) + d, Color.blue(p) + d));
      }
    }
    return b;
  }

  static double lum(int p) {
    // Luminance with the BT.601 weights.
    return .299 * Color.red(p) + .587 * Color.green(p) + .114 * Color.blue(p);
  }

  /** Measures over the pixels: 0 mean luminance, 1 its spread, 2 red - blue, 3 spread of the
   * channels, 4 red + blue - 2 green, 5 edge steps, 6 mean of the bright, 7 mean of the dark. */
  static double[] measure(int[] px, int[] original) {
    double[] m = new double[8];
    // The spread of luminance is computed after the loop as the square root of the mean square
    // minus the squared mean.
    double sumSq = 0;
    int bright = 0, dark = 0;
    for (int i = 0; i < px.length; i++) {
      int p = px[i];
      int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
      m[0] += lum(p);
      sumSq += lum(p) * lum(p);
      m[2] += r - b;
      m[3] += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
      m[4] += r + b - 2 * g;
      if (i + 1 < px.length) {
        // Neighbours are taken in row-major order, so the last pixel of a row is compared with the
        // first pixel of the next row.
        m[5] += Math.abs(lum(px[i + 1]) - lum(p));
      }
      // Bright and dark are chosen by the original's luminance, so results 6 and 7 follow the same
      // pixels after an edit; pixels from 90 to 150 are in neither group.
      if (lum(original[i]) > 150) {
        m[6] += lum(p);
        bright++;
      } else if (lum(original[i]) < 90) {
        m[7] += lum(p);
        dark++;
      }
    }
    int n = px.length;
    // m[0] is used here before it is divided by n, so this line must come first.
    m[1] = Math.sqrt(sumSq / n - m[0] / n * m[0] / n);
    m[0] /= n;
    // If no original pixel is bright, or none is dark, this is 0 / 0 and gives NaN.
    m[6] /= bright;
    m[7] /= dark;
    return m;
  }

  @Test
  public void everyFilterChangesThePhotoAndNoTwoAreAlike() throws Exception {
    MainActivity activity = openEffects(colourful(48, 36));
    int[] original = pixels(photo(activity));
    click(activity, R.id.button_fx);
    List<int[]> results = new ArrayList<>();
    // Starting at 1, each filter is compared with the original and with every earlier result.
    for (int index = 1; index < EffectResources.filterThumbs.length; index++) {
      tapItem(activity, R.id.filter_RecyclerView, index);
      int[] result = pixels(photo(activity));
      assertFalse("filter " + index, Arrays.equals(original, result));
      for (int other = 0; other < results.size(); other++) {
        assertFalse("filters " + (other + 1) + " and " + index, Arrays.equals(results.get(other), result));
      }
      results.add(result);
    }
    // Filter 1 must give pure grey, with equal red, green and blue.
    for (int p : results.get(0)) {
      assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
    }
  }

  @Test
  public void eachSliderMovesThePixelsAsItsNameSays() throws Exception {
    MainActivity activity = openEffects(striped(48, 36));
    int[] original = pixels(photo(activity));
    effects(activity).refreshPreview();
    finishBackgroundWork();
    // With every parameter at its default, a render must return exactly the original pixels.
    assertArrayEquals(original, pixels(photo(activity)));
    double[] base = measure(original, original);

    int[] buttons = {R.id.button_brightness, R.id.button_contrast, R.id.button_temperature,
        R.id.button_saturation, R.id.button_tint, R.id.button_sharpen, R.id.button_highlights,
        R.id.button_shadows};
    // buttons[i] is checked on measure index i: mean luminance, spread, red - blue, channel
    // spread, red + blue - 2 green, edge steps, bright mean, dark mean.
    for (int i = 0; i < buttons.length; i++) {
      for (int value : new int[]{20, 80}) {
        slide(activity, buttons[i], value);
        double moved = measure(pixels(photo(activity)), original)[i] - base[i];
        // A value above 50 must raise the measure by more than 1 and a value below 50 must lower
        // it by more than 1; reset returns to neutral before the next case.
        assertTrue("slider " + i + " at " + value + " moved " + moved, value > 50 ? moved > 1 : moved < -1);
        click(activity, R.id.button_filter_reset);
      }
    }
    slide(activity, R.id.button_blur, 80);
    // Blur 80 must reduce the total edge steps by more than 1.
    assertTrue(measure(pixels(photo(activity)), original)[5] < base[5] - 1);
  }

  @Test
  public void autoEnhanceBrightensAndWarmsADarkBluishPhoto() throws Exception {
    Bitmap dark = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < 40; x++) {
      for (int y = 0; y < 30; y++) {
        // Red 25 to 34, green 40 and blue 120 to 129: a dark photo with a blue cast.
        dark.setPixel(x, y, Color.rgb(25 + x / 4, 40, 120 + y / 3));
      }
    }
    MainActivity activity = openEffects(dark);
    click(activity, R.id.button_brightness);
    click(activity, R.id.button_auto_set_parameters);
    EffectParams p = effects(activity).effectParams;
    assertTrue(p.getBrightness() > 50);
    assertTrue(p.getTemperature() > 50);
    assertTrue(p.getSaturation() > 50);
    assertEquals(50, p.getContrast());
    assertEquals(50, p.getTint());
    float[] values = effects(activity).autoParams;
    assertEquals(.2, values[0], .05);
    assertEquals(.4, values[2], .05);
    assertTrue(((android.widget.SeekBar) activity.findViewById(R.id.seek_bar_adjustment)).getProgress() > 50);
  }

  @Test
  public void framesLightOverlaysAndTexturesChangeThePhoto() throws Exception {
    MainActivity activity = openEffects(colourful(48, 36));
    int[] original = pixels(photo(activity));
    int[][] lists = {{R.id.button_frame, R.id.border_RecyclerView, EffectResources.borders.length},
        {R.id.button_light, R.id.overlay_RecyclerView, EffectResources.overlays.length},
        {R.id.button_texture, R.id.texture_RecyclerView, EffectResources.textures.length}};
    for (int[] list : lists) {
      click(activity, list[0]);
      for (int index = 1; index < list[2]; index++) {
        tapItem(activity, list[1], index);
        assertFalse(Arrays.equals(original, pixels(photo(activity))));
      }
      // Index 0 of each list takes that item off again, so after all three lists the photo matches
      // the original exactly.
      tapItem(activity, list[1], 0);
    }
    assertArrayEquals(original, pixels(photo(activity)));
  }

  @Test
  public void theBlurKeepsTheSizeAndSmoothsAnEdge() {
    Bitmap edge = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
    edge.eraseColor(Color.BLACK);
    for (int x = 15; x < 30; x++) {
      for (int y = 0; y < 20; y++) {
        edge.setPixel(x, y, Color.WHITE);
      }
    }
    // Blur radius 3 across a black-to-white step at x = 15.
    Bitmap blurred = new BitmapBlurHelper().blur(RuntimeEnvironment.getApplication(), edge, 3);
    assertEquals(30, blurred.getWidth());
    assertEquals(20, blurred.getHeight());
    // Columns 0 and 29 lie 15 and 14 pixels from the step, well beyond radius 3, so they keep
    // their pure colours.
    assertEquals(Color.BLACK, blurred.getPixel(0, 10));
    assertEquals(Color.WHITE, blurred.getPixel(29, 10));
    // Column 14 sits next to the step, so it must be a mix, strictly between 40 and 215.
    int nearEdge = Color.red(blurred.getPixel(14, 10));
    assertTrue(nearEdge > 40 && nearEdge < 215);
  }
}
