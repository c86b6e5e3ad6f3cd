/*
 * Robolectric tests that start the main activity from a PNG written to the cache directory. They
 * check the photo it shows, and that the crop, effects and stickers buttons each open a visible
 * screen in its expected container. They also check that a file which cannot be read shows the
 * load-error toast and leaves the effects button without a screen. Each launch and click waits for
 * background tasks and drains the main looper before the asserts run.
 */
package com.bramerel.collage.musically.grid;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.devtjs.photo.collage.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void showsTheLaunchingPhotoAndOpensEachScreen() throws Exception {
    MainActivity activity = launch(writePng(colourful(40, 30), "start.png"));
    // The cast requires the image view to hold a BitmapDrawable. Width 40 and the pixel at (5, 5)
    // show the PNG came back unscaled and unchanged, since PNG is lossless.
    Bitmap shown = ((BitmapDrawable) activity.photoView.getDrawable()).getBitmap();
    assertEquals(40, shown.getWidth());
    assertEquals(shown.getPixel(5, 5), colourful(40, 30).getPixel(5, 5));
    // Same instance: the view shows the activity's own photo field.
    assertSame(shown, activity.photo);

    for (int id : new int[]{R.id.button_crop, R.id.button_effects, R.id.button_stickers}) {
      click(activity, id);
      assertTrue(activity.screen.isVisible());
      // The crop screen covers the whole window; the others stand below the photo.
      int container = id == R.id.button_crop ? android.R.id.content : R.id.screen_container;
      // The parent of the screen's root view is matched to the expected container by id.
      assertEquals(container, ((android.view.View) activity.screen.getView().getParent()).getId());
      if (id == R.id.button_effects) {
        assertTrue(activity.findViewById(R.id.ll_fragment_effect_navigation).isShown());
      }
    }
  }

  @Test
  public void aMissingPhotoShowsTheLoadToastAndOpensNothing() throws Exception {
    // Nothing exists at this path, so decoding fails inside launch.
    MainActivity activity = launch(new File("/no/such/photo.png"));
    assertEquals(activity.getString(R.string.exception_load_bitmap), ShadowToast.getTextOfLatestToast());
    click(activity, R.id.button_effects);
    // After the failed load, the effects button leaves screen null.
    assertNull(activity.screen);
  }
}
