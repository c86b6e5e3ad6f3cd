package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Photos made in the test, and the app started and driven as a user would. */
public class AppTestSupport {

  /** A colourful w x h photo: red grows to the right, green downwards, blue is constant. */
  public static Bitmap colourful(int w, int h) {
    Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        b.setPixel(x, y, Color.rgb(40 + 180 * x / w, 40 + 180 * y / h, 120));
      }
    }
    return b;
  }

  public static File writePng(Bitmap bitmap, String name) throws Exception {
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  public static MainActivity launch(File photo) throws Exception {
    return start(photo).get();
  }

  public static ActivityController<MainActivity> start(File photo) throws Exception {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
        .setData(Uri.fromFile(photo));
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    finishBackgroundWork();
    return controller;
  }

  /** Waits for the background tasks queued so far, then runs what they posted to the main thread. */
  public static void finishBackgroundWork() throws Exception {
    for (int round = 0; round < 4; round++) {
      CountDownLatch done = new CountDownLatch(1);
      AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
      done.await(60, TimeUnit.SECONDS);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  public static Bitmap photo(MainActivity activity) {
    return activity.photo;
  }

  public static android.app.Fragment screen(MainActivity activity) {
    return activity.screen;
  }

  public static void click(MainActivity activity, int id) throws Exception {
    View view = activity.findViewById(id);
    view.performClick();
    finishBackgroundWork();
  }
}
