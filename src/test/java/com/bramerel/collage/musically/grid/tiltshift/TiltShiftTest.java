/*
 * Robolectric tests cover the tilt-shift screen opened from the effects screen. Choosing radial or
 * linear and applying must blur the photo away from the focus, and back and cancel must close the
 * screen without changing the effect parameters. A touch must move the focus, and an applied edit
 * must survive activity recreation. The photos are blue and white stripes, so sharpness at a point
 * tells whether the blur reached it.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectEditorTest;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TiltShiftTest {

  /** Blue and white columns, two pixels wide. */
  static Bitmap stripes(int w, int h) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Columns x = 0 and 1 are blue, 2 and 3 white, and so on; blue has red 0 and white has red
        // 255.
        b.setPixel(x, y, (x / 2) % 2 == 0 ? Color.BLUE : Color.WHITE);
      }
    }
    return b;
  }

  /** How far the stripes around (x, y) still stand apart, 0 to 255. */
  static int sharpness(Bitmap b, int x, int y) {
    int max = 0, min = 255;
    // The four pixels x - 2 to x + 1 of row y always include both a blue and a white column. An
    // unblurred spot therefore gives 255, and a blurred one, pulled towards the mix, gives much
    // less. x must lie between 2 and width - 2.
    for (int i = x - 2; i < x + 2; i++) {
      max = Math.max(max, Color.red(b.getPixel(i, y)));
      min = Math.min(min, Color.red(b.getPixel(i, y)));
    }
    return max - min;
  }

  MainActivity openTilt() throws Exception {
    MainActivity activity = launch(writePng(stripes(120, 80), "tilt.png"));
    click(activity, R.id.button_effects);
    click(activity, R.id.button_tilt_shift);
    return activity;
  }

  static TiltFragment tilt(MainActivity activity) {
    return (TiltFragment) activity.getFragmentManager().findFragmentByTag("my_tilt_fragment");
  }

  @Test
  public void radialApplyBlursFarFromTheFocusOnly() throws Exception {
    MainActivity activity = openTilt();
    TiltFragment tilt = tilt(activity);
    assertTrue(tilt.isVisible());
    final int[] changes = {0};
    ((EffectFragment) screen(activity)).setEffectListener(changed -> changes[0]++);
    click(activity, R.id.button_tilt_radial);
    click(activity, R.id.button_tilt_apply);
    assertFalse(tilt.isVisible());
    assertEquals(1, changes[0]);

    Bitmap photo = photo(activity);
    // On the 120 by 80 photo, the centre (60, 40) keeps its stripes while the corner (4, 2) is
    // blurred.
    assertTrue(sharpness(photo, 60, 40) > 180);
    assertTrue(sharpness(photo, 4, 2) < 60);
    EffectFragment effects = (EffectFragment) screen(activity);
    assertEquals(TiltParams.TiltType.RADIAL, effects.effectParams.tiltParams.type);

    // Linear keeps a sharp band across the whole width.
    click(activity, R.id.button_tilt_shift);
    click(activity, R.id.button_tilt_linear);
    click(activity, R.id.button_tilt_apply);
    photo = photo(activity);
    // The sharp band runs along row 40 out to the left edge, while the top row at x = 60 is
    // blurred.
    assertTrue(sharpness(photo, 4, 40) > 180);
    assertTrue(sharpness(photo, 60, 2) < 60);
  }

  @Test
  public void aTouchMovesTheFocus() throws Exception {
    MainActivity activity = openTilt();
    TiltFragment tilt = tilt(activity);
    click(activity, R.id.button_tilt_radial);
    TiltFragment.TiltView view = tilt.tiltView;
    // The view is sized 600 by 400 and drawn before the touch. The touch at (150, 200) is a
    // quarter across and half down, so the focus becomes (0.25, 0.5), which is (30, 40) on the 120
    // by 80 photo.
    view.measure(600, 400);
    view.layout(0, 0, 600, 400);
    view.draw(new android.graphics.Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    long now = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 200, 0));
    click(activity, R.id.button_tilt_apply);
    TiltParams applied = ((EffectFragment) screen(activity)).effectParams.tiltParams;
    assertEquals(.25f, applied.centerX, .01f);
    assertEquals(.5f, applied.centerY, .01f);
    assertTrue(sharpness(photo(activity), 30, 40) > 180);
    assertTrue(sharpness(photo(activity), 100, 40) < 60);
  }

  @Test
  public void backHidesTheTiltScreenAndOpeningAgainReusesIt() throws Exception {
    MainActivity activity = openTilt();
    TiltFragment tilt = tilt(activity);
    Bitmap before = photo(activity);
    click(activity, R.id.button_tilt_radial);
    // Pressing back with radial chosen but not applied leaves the same photo object and a NONE
    // type. Reopening reuses the fragment found by its tag, whose edited type is NONE again.
    activity.onBackPressed();
    finishBackgroundWork();
    assertFalse(tilt.isVisible());
    assertSame(before, photo(activity));
    EffectFragment effects = (EffectFragment) screen(activity);
    assertEquals(TiltParams.TiltType.NONE, effects.effectParams.tiltParams.type);

    click(activity, R.id.button_tilt_shift);
    assertSame(tilt, tilt(activity));
    assertTrue(tilt.isVisible());
    assertEquals(TiltParams.TiltType.NONE, tilt.editedParams.type);

    // Cancel closes it too and leaves the parameters.
    click(activity, R.id.button_tilt_linear);
    click(activity, R.id.button_tilt_cancel);
    assertFalse(tilt.isVisible());
    assertEquals(TiltParams.TiltType.NONE, effects.effectParams.tiltParams.type);
  }

  @Test
  public void afterRecreationTheEditShowsAndTiltShiftStillApplies() throws Exception {
    ActivityController<MainActivity> controller = start(writePng(stripes(120, 80), "recreate.png"));
    MainActivity before = controller.get();
    click(before, R.id.button_effects);
    click(before, R.id.button_fx);
    // The second filter item is chosen and confirmed before radial tilt shift is applied on top of
    // it.
    EffectEditorTest.tapItem(before, R.id.filter_RecyclerView, 1);
    click(before, R.id.button_lib_ok);
    click(before, R.id.button_tilt_shift);
    click(before, R.id.button_tilt_radial);
    click(before, R.id.button_tilt_apply);

    controller.recreate();
    finishBackgroundWork();
    MainActivity activity = controller.get();
    // Grayscale and the radial blur show on the reloaded photo with nothing touched.
    int blue = photo(activity).getPixel(60, 40);
    assertEquals(Color.red(blue), Color.blue(blue));
    assertTrue(sharpness(photo(activity), 4, 2) < 60);

    click(activity, R.id.button_tilt_shift);
    assertTrue(tilt(activity).isVisible());
    // Each mode button's label must fit on one line after recreation.
    for (int id : new int[]{R.id.button_tilt_none, R.id.button_tilt_radial, R.id.button_tilt_linear}) {
      assertEquals(1, ((TextView) activity.findViewById(id)).getLineCount());
    }
    // Linear then applies to the reloaded photo just as it does to a fresh one.
    click(activity, R.id.button_tilt_linear);
    click(activity, R.id.button_tilt_apply);
    assertTrue(sharpness(photo(activity), 4, 40) > 180);
    assertTrue(sharpness(photo(activity), 60, 2) < 60);
  }
}
