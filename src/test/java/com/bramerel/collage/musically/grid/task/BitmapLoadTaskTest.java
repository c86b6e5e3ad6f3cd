/*
 * Robolectric tests for BitmapLoadTask and StorageUtil check that the loaded image or its
 * thumbnail reaches the ImageView. They also check that cancelPotentialWork keeps a running load
 * asked for the same key and cancels one asked for another key. The load helper puts an
 * AsyncDrawable holding the task on the view before executing it, which is how cancelPotentialWork
 * finds the task from the view.
 */
package com.bramerel.collage.musically.grid.task;

import static com.bramerel.collage.musically.grid.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.gallery.GalleryImage;
import com.bramerel.collage.musically.grid.util.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoadTaskTest {

  final Application app = RuntimeEnvironment.getApplication();

  BitmapLoadTask load(ImageView view, GalleryImage image, boolean thumbnail, long key) {
    BitmapLoadTask task = new BitmapLoadTask(app, view, image, thumbnail, 50);
    view.setImageDrawable(new BitmapLoadTask.AsyncDrawable(app.getResources(), null, task));
    task.execute(key);
    return task;
  }

  static int shownWidth(ImageView view) {
    return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
  }

  @Test
  public void theImageOrItsThumbnailLandsInTheView() throws Exception {
    String photo = writePng(colourful(320, 240), "photo.png").getPath();
    String thumb = writePng(colourful(160, 120), "thumb.png").getPath();
    ImageView view = new ImageView(app);

    // With a thumbnail path, thumbnail mode shows a 40-pixel-wide bitmap and full mode the whole
    // 320-pixel photo. With no thumbnail path, thumbnail mode shows the 160-pixel main image at
    // its own width.
    load(view, new GalleryImage(photo, thumb), true, 1);
    finishBackgroundWork();
    assertEquals(40, shownWidth(view));

    load(view, new GalleryImage(photo, thumb), false, 2);
    finishBackgroundWork();
    assertEquals(320, shownWidth(view));

    load(view, new GalleryImage(thumb, null), true, 3);
    finishBackgroundWork();
    assertEquals(160, shownWidth(view));
  }

  @Test
  public void aPendingLoadIsKeptForItsKeyAndCancelledForAnother() throws Exception {
    // started tells the test that the background thread is inside loadBitmap, and release keeps it
    // there, so the task is still pending while cancelPotentialWork is checked. Release is opened
    // afterwards so the cancelled thread can end.
    final CountDownLatch started = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    String first = writePng(colourful(100, 80), "first.png").getPath();
    GalleryImage slow = new GalleryImage(first, null) {
      @Override
      public Bitmap loadBitmap() {
        started.countDown();
        try {
          release.await();
        } catch (InterruptedException e) {
        }
        return super.loadBitmap();
      }
    };
    ImageView view = new ImageView(app);
    BitmapLoadTask stale = load(view, slow, false, 7);
    started.await();
    // Key 7 matches the pending task, so the task is kept and false is returned; key 8 differs and
    // cancels it.
    assertFalse(BitmapLoadTask.cancelPotentialWork(7, view));
    assertFalse(stale.isCancelled());
    assertTrue(BitmapLoadTask.cancelPotentialWork(8, view));
    assertTrue(stale.isCancelled());
    release.countDown();

    load(view, new GalleryImage(writePng(colourful(60, 40), "second.png").getPath(), null), false, 8);
    finishBackgroundWork();
    assertEquals(60, shownWidth(view));
    // A view that holds no pending task also gives true.
    assertTrue(BitmapLoadTask.cancelPotentialWork(9, new ImageView(app)));
  }

  @Test
  public void theStoragePathIsTheAppFolderInExternalStorage() {
    File folder = new File(StorageUtil.getStoragePath(app));
    assertEquals(Environment.getExternalStorageDirectory(), folder.getParentFile());
    assertEquals("PhotoCollage", folder.getName());
  }
}
