/*
 * Returns the external storage root with the directory string resource appended directly, with no
 * separator inserted.
 */
package com.bramerel.collage.musically.grid.util;

import android.content.Context;
import android.os.Environment;

import com.devtjs.photo.collage.free.R;

public class StorageUtil {
  public static String getStoragePath(Context context) {
    return Environment.getExternalStorageDirectory().toString() + context.getString(R.string.directory);
  }
}
