package com.bramerel.collage.musically.grid;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.devtjs.photo.collage.free.R;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.GalleryImage;
import com.bramerel.collage.musically.grid.squareartlibrary.EffectFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.task.BitmapLoadTask;

/**
 * Shows the photo named by the launching intent's data (a file path) and opens the crop, effect
 * and sticker screens on it, one at a time: the crop screen over the whole window, as CropFragment
 * sizes its view from the display, the others below the photo.
 */
public class MainActivity extends Activity implements CropFragment.CropListener,
    EffectFragment.BitmapCallback, StickerGalleryFragment.OnStickerSelectedListener {

  static final String SCREEN_TAG = "screen";

  ImageView photoView;
  Bitmap photo;
  Fragment screen;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    photoView = (ImageView) findViewById(R.id.photo_view);
    // A screen restored with the activity gets its listener now and its photo once it is loaded.
    // The crop screen needs the photo as it starts, so it is closed.
    screen = getFragmentManager().findFragmentByTag(SCREEN_TAG);
    if (screen instanceof CropFragment) {
      getFragmentManager().beginTransaction().remove(screen).commit();
      screen = null;
    }
    // A restored tilt screen has neither its pictures nor its listener: dropped, the effect screen
    // makes a fresh one.
    Fragment tilt = getFragmentManager().findFragmentByTag("my_tilt_fragment");
    if (tilt != null) {
      getFragmentManager().beginTransaction().remove(tilt).commit();
    }
    handOver(screen);
    Uri data = getIntent().getData();
    if (data != null) {
      loadPhoto(data.getPath());
    }
  }

  void loadPhoto(String path) {
    long key = path.hashCode();
    if (BitmapLoadTask.cancelPotentialWork(key, photoView)) {
      BitmapLoadTask task = new BitmapLoadTask(this, photoView, new GalleryImage(path, null), false, 0) {
        @Override
        protected void showBitmap(Bitmap bitmap) {
          super.showBitmap(bitmap);
          if (bitmap != null && !isCancelled()) {
            photo = bitmap;
            handOver(screen);
            // A restored effect screen renders its restored parameters onto the reloaded photo.
            if (screen instanceof EffectFragment) {
              ((EffectFragment) screen).refreshPreview();
            }
          }
        }
      };
      photoView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), null, task));
      task.execute(key);
    }
  }

  /**
   * Gives a screen the photo and this activity as its listener.
   */
  void handOver(Fragment fragment) {
    if (fragment instanceof CropFragment) {
      ((CropFragment) fragment).setBitmap(photo);
      ((CropFragment) fragment).setCropListener(this);
    } else if (fragment instanceof EffectFragment) {
      if (photo != null) {
        ((EffectFragment) fragment).setSourceBitmap(photo);
      }
      ((EffectFragment) fragment).setResultCallback(this);
      ((EffectFragment) fragment).setNavigationVisible(true);
    } else if (fragment instanceof StickerGalleryFragment) {
      ((StickerGalleryFragment) fragment).setOnStickerSelectedListener(this);
    }
  }

  /**
   * The layouts' android:onClick. This activity's own buttons open their screens; every other
   * button belongs to the effect screen.
   */
  public void myClickHandler(View v) {
    int id = v.getId();
    if (id == R.id.button_crop) {
      open(new CropFragment());
    } else if (id == R.id.button_effects) {
      open(new EffectFragment());
    } else if (id == R.id.button_stickers) {
      open(new StickerGalleryFragment());
    } else if (screen instanceof EffectFragment) {
      ((EffectFragment) screen).myClickHandler(id);
    }
  }

  void open(Fragment fragment) {
    if (photo == null) {
      return;
    }
    close();
    handOver(fragment);
    screen = fragment;
    int container = fragment instanceof CropFragment ? android.R.id.content : R.id.screen_container;
    getFragmentManager().beginTransaction().add(container, fragment, SCREEN_TAG).commit();
  }

  void close() {
    if (screen != null) {
      getFragmentManager().beginTransaction().remove(screen).commit();
      screen = null;
    }
  }

  void showPhoto(Bitmap bitmap) {
    photo = bitmap;
    photoView.setImageBitmap(photo);
  }

  @Override
  public void onBackPressed() {
    if (screen instanceof EffectFragment && ((EffectFragment) screen).onBackPressed()) {
      return;
    }
    if (screen != null) {
      close();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onCrop(int left, int top, int right, int bottom) {
    showPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
    close();
  }

  @Override
  public void onCancel() {
    close();
  }

  @Override
  public void onBitmapReady(Bitmap bitmap) {
    showPhoto(bitmap);
  }

  /**
   * Draws the stickers onto a copy of the photo, side by side from the top left.
   */
  @Override
  public void onSelectionConfirmed(Sticker[] stickers) {
    Bitmap edited = photo.copy(Bitmap.Config.ARGB_8888, true);
    Canvas canvas = new Canvas(edited);
    int x = 0;
    for (Sticker sticker : stickers) {
      Drawable drawable = getResources().getDrawable(sticker.resId);
      drawable.setBounds(x, 0, x + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      x += drawable.getIntrinsicWidth();
    }
    showPhoto(edited);
    close();
  }

  @Override
  public void onSelectionCleared() {
    ((StickerGalleryFragment) screen).updateSelectedCount(0);
  }
}
