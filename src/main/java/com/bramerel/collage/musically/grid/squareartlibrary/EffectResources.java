package com.bramerel.collage.musically.grid.squareartlibrary;

import android.app.Activity;
import android.content.Context;

import com.devtjs.photo.collage.free.R;

import java.io.File;

/**
 * The effect editor's art and settings. Entry 0 of every list is "none".
 */
public class EffectResources {

  /** Unlocks the items past each list's lastFreeIndex. Only a purchase may set it. */
  public static boolean proVersion = false;

  /**
   * 0 none, 1 grayscale, 2 sepia, 3 to 33 the built-in steps, then one entry per light filter.
   */
  public static int[] filterThumbs = {R.drawable.thumb_none,
      R.drawable.thumb_filter_01, R.drawable.thumb_filter_02, R.drawable.thumb_filter_03, R.drawable.thumb_filter_04,
      R.drawable.thumb_filter_05, R.drawable.thumb_filter_06, R.drawable.thumb_filter_07, R.drawable.thumb_filter_08,
      R.drawable.thumb_filter_09, R.drawable.thumb_filter_10, R.drawable.thumb_filter_11, R.drawable.thumb_filter_12,
      R.drawable.thumb_filter_13, R.drawable.thumb_filter_14, R.drawable.thumb_filter_15, R.drawable.thumb_filter_16,
      R.drawable.thumb_filter_17, R.drawable.thumb_filter_18, R.drawable.thumb_filter_19, R.drawable.thumb_filter_20,
      R.drawable.thumb_filter_21, R.drawable.thumb_filter_22, R.drawable.thumb_filter_23, R.drawable.thumb_filter_24,
      R.drawable.thumb_filter_25, R.drawable.thumb_filter_26, R.drawable.thumb_filter_27, R.drawable.thumb_filter_28,
      R.drawable.thumb_filter_29, R.drawable.thumb_filter_30, R.drawable.thumb_filter_31, R.drawable.thumb_filter_32,
      R.drawable.thumb_filter_33, R.drawable.thumb_filter_34, R.drawable.thumb_filter_35, R.drawable.thumb_filter_36};

  public static int[] borders = {R.drawable.thumb_none, R.drawable.frame_1, R.drawable.frame_2};
  public static int[] borderThumbs = borders;

  public static int[] overlays = {R.drawable.thumb_none, R.drawable.light_1, R.drawable.light_2};
  public static int[] overlayThumbs = overlays;

  public static final int modeMultiply = 1;
  public static final int modeOverlay = 2;
  /** Any mode other than multiply and overlay is drawn as SCREEN. */
  public static int[] textures = {R.drawable.thumb_none, R.drawable.texture_1, R.drawable.texture_2,
      R.drawable.texture_3};
  public static int[] textureThumbs = textures;
  public static int[] textureModes = {0, modeMultiply, modeOverlay, 0};

  public static long getMaxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  public static int getThumbSize(Activity activity) {
    return activity.getResources().getDimensionPixelSize(R.dimen.lib_thumb_save_size);
  }

  /**
   * Deletes the files in the app's cache folder.
   */
  public static void clearCache(Context context) {
    File[] files = context.getCacheDir().listFiles();
    if (files != null) {
      for (File file : files) {
        file.delete();
      }
    }
  }

  public interface CleanupHook {
    void onCleanup();
  }

  public interface StartupHook {
    void onLoad();
  }

  public interface PurchaseHandler {
    void onPurchaseRequested();
  }
}
