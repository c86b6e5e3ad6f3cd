/*
 * Robolectric tests of the crop screen, opened on a generated photo. They drive it with clicks,
 * with touch events sent straight to the CropImageView, and with touches dispatched through the
 * window's decor view. Drags are given in image pixels times view.scale, and the results are read
 * back in image pixels through getLeftPos and its kin. The checks cover the photo written back
 * after apply or ok, cancel leaving the photo, every fixed-ratio mode, and BitmapDecoder's
 * sampling. Because the colourful photo changes colour across both axes, any offset in the crop
 * shows up as a pixel mismatch.
 */
package com.bramerel.collage.musically.grid.crop;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.MainActivity;
import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

  /**
   * A 400 x 300 landscape photo: its largest square is 300 wide and, when centred, starts at x =
   * 50.
   */
  MainActivity openCrop() throws Exception {
    MainActivity activity = launch(writePng(colourful(400, 300), "crop.png"));
    click(activity, R.id.button_crop);
    return activity;
  }

  /**
   * Calls onTouchEvent directly, without window dispatch; down time and event time are both now,
   * and meta state is 0.
   */
  static void touch(CropImageView view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  @Test
  public void squareModeCropsTheLargestCentredSquare() throws Exception {
    MainActivity activity = openCrop();
    Bitmap before = photo(activity);
    click(activity, R.id.button2);
    click(activity, R.id.button_apply_action);
    assertEquals(300, photo(activity).getWidth());
    assertEquals(300, photo(activity).getHeight());
    // The square starts at (400 - 300) / 2 = 50, so cropped pixel (0, 0) is original pixel (50,
    // 0).
    assertEquals(before.getPixel(50, 0), photo(activity).getPixel(0, 0));
    // After apply, the crop screen's container is no longer in the window.
    assertNull(activity.findViewById(R.id.crop_view_container));
  }

  /**
   * The view's bounds in window coordinates, the space that decor-view touches use.
   */
  static Rect inWindow(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
  }

  static void touchWindow(MainActivity activity, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  @Test
  public void aPortraitPhotoShowsWholeAndItsTopEdgeDrags() throws Exception {
    // A 200 x 300 photo is taller than wide, so fitting it whole tests the vertical limit of the
    // container and the window.
    MainActivity activity = launch(writePng(colourful(200, 300), "portrait.png"));
    Bitmap before = photo(activity);
    click(activity, R.id.button_crop);
    CropImageView view = ((CropFragment) screen(activity)).cropView;
    Rect shown = inWindow(view);
    assertTrue(inWindow(activity.findViewById(R.id.crop_view_container)).contains(shown));
    assertTrue(inWindow(activity.getWindow().getDecorView()).contains(shown));
    // A tap beside the crop view stays on the crop screen, off the row beneath it.
    Rect stickers = inWindow(activity.findViewById(R.id.button_stickers));
    // Two pixels inside the stickers button's right edge, at its vertical centre.
    touchWindow(activity, MotionEvent.ACTION_DOWN, stickers.right - 2, stickers.centerY());
    touchWindow(activity, MotionEvent.ACTION_UP, stickers.right - 2, stickers.centerY());
    assertTrue(screen(activity) instanceof CropFragment);

    // A user's drag of the top handle, through the window.
    float x = shown.left + view.topMid.x;
    float y = shown.top + view.topMid.y;
    touchWindow(activity, MotionEvent.ACTION_DOWN, x, y);
    // 40 image rows times view.scale gives the screen distance, so the top edge should land on row
    // 40, within 1.
    touchWindow(activity, MotionEvent.ACTION_MOVE, x, y + 40 * view.scale);
    touchWindow(activity, MotionEvent.ACTION_UP, x, y + 40 * view.scale);
    assertEquals(40, view.getTopPos(), 1);

    click(activity, R.id.button_apply_action);
    assertEquals(200, photo(activity).getWidth());
    // 300 - 40 = 260 rows remain; the width stays 200 because only the top edge moved.
    assertEquals(260, photo(activity).getHeight(), 1);
    // Cropped row 10 is original row 10 + 40 = 50, and the columns are not shifted.
    assertEquals(before.getPixel(10, 50), photo(activity).getPixel(10, 10));
    assertNull(activity.findViewById(R.id.crop_view_container));
  }

  @Test
  public void everyRatioModeGivesItsRatio() throws Exception {
    MainActivity activity = openCrop();
    CropFragment crop = (CropFragment) screen(activity);
    // Expected width/height for modes 2 to 10, looked up at index mode - 2.
    float[] ratios = {2f, 1 / 2f, 3 / 2f, 2 / 3f, 4 / 3f, 3 / 4f, 4 / 5f, 5 / 7f, 16 / 9f};
    for (int mode = 2; mode <= 10; mode++) {
      crop.cropButtons[mode].performClick();
      CropImageView view = crop.cropView;
      float w = view.getRightPos() - view.getLeftPos();
      float h = view.getBottomPos() - view.getTopPos();
      assertEquals("mode " + mode, ratios[mode - 2], w / h, .02f);
      // Each ratio rect fills the full width or the full height: for example, 2:1 gives 400 x 200
      // and 1:2 gives 150 x 300.
      assertTrue(w == 400 || h == 300);
    }
  }

  @Test
  public void draggingAFreeCornerAndMovingTheRectChangeTheCrop() throws Exception {
    MainActivity activity = openCrop();
    CropImageView view = ((CropFragment) screen(activity)).cropView;
    // Copied, so later changes to bottomRight do not move the start point.
    PointF corner = new PointF(view.bottomRight.x, view.bottomRight.y);
    touch(view, MotionEvent.ACTION_DOWN, corner.x, corner.y);
    touch(view, MotionEvent.ACTION_MOVE, corner.x - 60 * view.scale, corner.y - 50 * view.scale);
    touch(view, MotionEvent.ACTION_UP, corner.x - 60 * view.scale, corner.y - 50 * view.scale);
    // 400 - 60 = 340 and 300 - 50 = 250 in image pixels.
    assertEquals(340, view.getRightPos(), 1);
    assertEquals(250, view.getBottomPos(), 1);

    // Dragging inside moves the rect without changing its size, and it stops at the image edge.
    float x = view.topLeft.x + 20;
    float y = view.topLeft.y + 20;
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    touch(view, MotionEvent.ACTION_MOVE, x + 200 * view.scale, y + 10 * view.scale);
    touch(view, MotionEvent.ACTION_UP, x + 200 * view.scale, y + 10 * view.scale);
    // A 200-pixel move would put the right edge at 540. It stops at 400, so left is 400 - 340 =
    // 60, and top moves from 0 to 10.
    assertEquals(60, view.getLeftPos(), 1);
    assertEquals(400, view.getRightPos(), 1);
    assertEquals(10, view.getTopPos(), 1);

    // A drag that would leave a side shorter than minCropSize changes nothing.
    float left = view.topLeft.x;
    // Dragging the top-left corner across to the right edge would shrink the width to nothing.
    touch(view, MotionEvent.ACTION_DOWN, view.topLeft.x, view.topLeft.y);
    touch(view, MotionEvent.ACTION_MOVE, view.bottomRight.x, view.topLeft.y);
    // Exact comparison: the corner has not moved at all after the first MOVE.
    assertEquals(left, view.topLeft.x, 0);

    click(activity, R.id.button_ok);
    // Ok applies the 340 x 250 rect made by the drags above.
    assertEquals(340, photo(activity).getWidth(), 1);
    assertEquals(250, photo(activity).getHeight(), 1);
  }

  @Test
  public void cancelLeavesThePhoto() throws Exception {
    MainActivity activity = openCrop();
    Bitmap before = photo(activity);
    click(activity, R.id.button2);
    click(activity, R.id.button_cancel_action);
    // Same instance: cancel does not replace the photo.
    assertSame(before, photo(activity));
    assertNull(screen(activity));
  }

  @Test
  public void decoderSamplesToTheMaxSizeAndRefusesMissingFiles() throws Exception {
    File file = writePng(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), "big.png");
    int[] sample = new int[1];
    int[] orientation = {-1};
    // 2000 / 4 = 500 fits within 600 while 2000 / 2 = 1000 does not, so the sample is 4 and the
    // result is 500 x 250. A PNG without orientation data reports 0.
    Bitmap b = BitmapDecoder.decode(file.getPath(), 600, sample, orientation);
    assertEquals(4, sample[0]);
    assertEquals(0, orientation[0]);
    assertEquals(500, b.getWidth());
    assertEquals(250, b.getHeight());
    assertNull(BitmapDecoder.decode("/no/such.png", 600, sample, orientation));

    // Given a path and no bitmap, the crop view decodes the file and answers in its pixels.
    CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), file.getPath(),
        1080, 1920, null, 1);
    // sampleSize above 1 shows the bitmap was sampled down, yet the right and bottom positions are
    // the file's full 2000 and 1000.
    assertTrue(view.sampleSize > 1);
    assertEquals(2000, view.getRightPos());
    assertEquals(1000, view.getBottomPos());
  }
}
