package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramerel.collage.musically.grid.crop.BitmapDecoder;

/**
 * An image file and its thumbnail file, which may be null.
 */
public class GalleryImage {

  private final String path;
  private final String thumbnailPath;

  public GalleryImage(String path, String thumbnailPath) {
    this.path = path;
    this.thumbnailPath = thumbnailPath;
  }

  public String getThumbnailPath() {
    return thumbnailPath;
  }

  /**
   * Decoded at the power-of-two sample size that brings its larger side to size or below.
   */
  public Bitmap loadThumbnail(int size) {
    return BitmapDecoder.decodeSampled(thumbnailPath, size, new int[1]);
  }

  public Bitmap loadBitmap() {
    return BitmapFactory.decodeFile(path);
  }
}
