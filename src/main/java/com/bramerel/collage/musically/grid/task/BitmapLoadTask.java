/*
 * Loads a gallery image, or its thumbnail, for an ImageView and shows it only if that view still
 * belongs to this task. The link from view to task is an AsyncDrawable placed in the view, which
 * getBitmapTask reads back. cancelPotentialWork uses that link to cancel a load for a different
 * key before a new one starts, and showBitmap uses it to ignore results for views that have been
 * given another image since.
 */
package com.bramerel.collage.musically.grid.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.devtjs.photo.collage.free.R;
import com.bramerel.collage.musically.grid.gallery.GalleryImage;

import java.lang.ref.WeakReference;

public class BitmapLoadTask extends AsyncTaskBase<Long, Void, Bitmap> {

  private final WeakReference<ImageView> imageViewRef;
  private GalleryImage loader;
  private int thumbnailSize;
  private boolean thumbnail;
  /**
   * Taken from the first argument when decoding begins; 0 until then.
   */
  private long requestKey = 0;
  private Context context;


  public BitmapLoadTask(Context context, ImageView imageView, GalleryImage bitmapLoader, boolean thumbnail, int thumbnailSize) {
    imageViewRef = new WeakReference<>(imageView);
    loader = bitmapLoader;
    this.thumbnail = thumbnail;
    this.context = context;
    this.thumbnailSize = thumbnailSize;
  }


  private static BitmapLoadTask getBitmapTask(ImageView imageView) {
    if (imageView != null) {
      Drawable drawable = imageView.getDrawable();
      if (drawable instanceof AsyncDrawable) {
        AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
        return asyncDrawable.getTask();
      }

    }
    return null;
  }

  /**
   * Returns true when the caller should start a new load: nothing is bound to the view, or the
   * bound task has another key or has not started yet (key 0), and that task is cancelled here.
   * Returns false when the same key is already loading.
   */
  public static boolean cancelPotentialWork(long requestKey, ImageView imageView) {
    BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);
    if (bitmapWorkerTask == null) {
      //If the task is null, we return true immediately.
      return true;
    }

    //If the task is not null, we cancel the previous work... in the next step
    if (bitmapWorkerTask.requestKey != 0 && bitmapWorkerTask.requestKey == requestKey) {
      // The same work is already in progress.
      return false;
    }
    bitmapWorkerTask.cancel(true); // Cancelled If the key is different!
    return true;
  }


  @Override
  protected Bitmap decodeBitmap(Long... key) {
    requestKey = key[0];
    Bitmap bitmap = null;
    // The thumbnail is used only when requested and the image has a thumbnail path; any exception
    // or OutOfMemoryError leaves the result null.
    try {
      if (thumbnail && loader.getThumbnailPath() != null)
        bitmap = loader.loadThumbnail(thumbnailSize);
      else {
        bitmap = loader.loadBitmap();
      }
    } catch (OutOfMemoryError e) {
    } catch (Exception e) {
    }
    return bitmap;
  }

  @Override
  protected void showBitmap(Bitmap bitmap) {
    if (bitmap == null)
      Toast.makeText(context, context.getString(R.string.exception_load_bitmap), Toast.LENGTH_SHORT).show();

    // A cancelled task never sets its image.
    if (isCancelled())
      bitmap = null;

    if (imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
      ImageView imageView = imageViewRef.get();

      BitmapLoadTask bitmapWorkerTask = getBitmapTask(imageView);

      // Identity check: the view's drawable must still point at this task.
      if (this == bitmapWorkerTask && imageView != null) {
        imageView.setImageBitmap(bitmap);
      }
    }
  }

  /**
   * Placeholder drawable that ties an ImageView to its loading task; the weak reference does not
   * keep the task alive.
   */
  public static class AsyncDrawable extends BitmapDrawable {

    private final WeakReference<BitmapLoadTask> taskRef;

    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask bitmapWorkerTask) {
      super(res, bitmap);
      taskRef = new WeakReference<>(bitmapWorkerTask);
    }

    public BitmapLoadTask getTask() {
      return taskRef.get();
    }
  }
}
