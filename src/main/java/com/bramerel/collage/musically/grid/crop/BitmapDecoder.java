package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

/**
 * Decodes a photo file for the crop screen at a reduced size.
 */
public class BitmapDecoder {

    /**
     * Decodes at the power-of-two sample size that brings the larger side to maxSize or below.
     * The sample size goes to sampleSize[0] and the EXIF orientation in degrees to
     * orientation[0]. A missing or undecodable file gives null.
     */
    public static Bitmap decode(String path, int maxSize, int[] sampleSize, int[] orientation) {
        Bitmap bitmap = decodeSampled(path, maxSize, sampleSize);
        if (bitmap != null) {
            orientation[0] = readOrientation(path);
        }
        return bitmap;
    }

    /**
     * decode without reading the orientation.
     */
    public static Bitmap decodeSampled(String path, int maxSize, int[] sampleSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int larger = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (larger > maxSize * sample) {
            sample *= 2;
        }
        sampleSize[0] = sample;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    static int readOrientation(String path) {
        try {
            int tag = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                return 90;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                return 180;
            } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                return 270;
            }
        } catch (IOException e) {
        }
        return 0;
    }

    /**
     * The display's larger side.
     */
    public static int getMaxSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
