/*
 * An Android fragment that edits a photo with built-in filters, light overlays, textures, borders,
 * slider adjustments and tilt-shift, and renders the result on a PreviewTask. Clicks in the
 * selector lists and seek-bar moves write into the shared EffectParams, and startRender then
 * launches a PreviewTask. The task copies the source bitmap into outputBitmap, applies the tilt
 * blur, the indexed filter, the pixel adjustments, a tone curve, the light overlay, the texture
 * and the border, and hands the bitmap to the BitmapCallback. pendingParams holds a snapshot taken
 * when a control opens, and commitParams copies it back into effectParams. onActivityCreated must
 * run before the view-based methods, and setSourceBitmap must be called before any render.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.devtjs.photo.collage.free.R;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.squareartlibrary.listener.EffectListener;
import com.bramerel.collage.musically.grid.squareartlibrary.listener.ParameterListener;
import com.bramerel.collage.musically.grid.task.BackgroundTask;
import com.bramerel.collage.musically.grid.tiltshift.TiltFragment;
import com.bramerel.collage.musically.grid.tiltshift.TiltParams;
import com.bramerel.collage.musically.grid.tiltshift.TiltRenderer;

public class EffectFragment extends Fragment {

  /**
   * When true, onCreate clears the EffectResources cache before anything else is set up.
   */
  static boolean clearCacheOnStart;
  /**
   * Filled lazily by updateLabel with 14 buttons; indexes follow showControl's numbering, so slot
   * 5 is temperature and slot 6 is contrast.
   */
  Button[] controlButtons;
  Context appContext;
  Activity activity;
  TextView currentLabel;
  private ViewSwitcher mainSwitcher;
  ViewFlipper controlFlipper;
  private Animation slideInLeft;
  private Animation slideOutLeft;
  private Animation slideInRight;
  private Animation slideOutRight;
  SeekBar adjustSeekBar;
  TextView seekHint;
  LinearLayout.LayoutParams hintLayoutParams;
  /**
   * The last PreviewTask started; startRender starts a new one only when this one is missing or
   * not RUNNING.
   */
  PreviewTask renderTask;
  /**
   * Set in onPreExecute and cleared in onPostExecute, or in doInBackground when the fragment is no
   * longer added.
   */
  boolean rendering = false;
  EffectListener effectListener;
  ParameterListener parameterListener;
  private Bitmap sourceBitmap;
  public ProgressDialog progressDialog;
  /**
   * The mutable ARGB_8888 render target, reused between renders and also handed to TiltFragment;
   * setSourceBitmap nulls it so the next render allocates one at the new size.
   */
  Bitmap outputBitmap;

  SeekBar.OnSeekBarChangeListener seekListener = new AdjustSeekListener();
  
  /**
   * Decodes the light overlay at index as a new ARGB_8888 bitmap owned by the caller, turned to
   * match the source's orientation. It returns null when the fragment is not added or when index
   * is 0 or not below overlays.length.
   */
  Bitmap loadFilterBitmap(int index) {
    if (isAdded()) {
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      // A sample size of 2 decodes at half width and half height, a quarter of the pixels, when
      // getMaxMemory is not above 1.024E07.
      opts.inSampleSize = EffectResources.getMaxMemory() > 1.024E07 ? 1 : 2;
      if (index > 0 && index < EffectResources.overlays.length) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), EffectResources.overlays[index], opts);
        // Pixel blending downstream expects ARGB_8888, so other configs are copied; the original
        // is recycled only when copy returned a distinct object.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
          Bitmap softBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
          if (softBitmap != bitmap) {
            bitmap.recycle();
          }
          bitmap = softBitmap;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // The overlay is turned 90 degrees when its orientation differs from the source's.
        // A 600x800 source with a 1200x900 overlay is rotated. Square sources and square overlays
        // are never rotated.
        if (sourceHeight > sourceWidth && bh < bw || sourceHeight < sourceWidth && bh > bw) {
          Bitmap rotatedBitmap;
          Matrix matrix = new Matrix();
          matrix.postRotate(90);
          rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
              matrix, true);
          // createBitmap can return the same instance, so the input is recycled only when a new
          // bitmap came back.
          if (rotatedBitmap != bitmap) {
            bitmap.recycle();
          }
          return rotatedBitmap;
        }
        return bitmap;
      }
    }
    return null;
  }

  /**
   * thumbSize is read from resources here. The navigation bar's visibility comes from
   * setNavigationVisible, which therefore has to be called before the view is created to have an
   * effect.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    thumbSize = (int) getResources().getDimension(R.dimen.lib_thumb_save_size);
    View rootView = inflater
        .inflate(R.layout.horizontal_fragment_effect, container, false);
    rootView.findViewById(R.id.ll_fragment_effect_navigation).setVisibility(navigationVisible ? View.VISIBLE : View.GONE);
    return rootView;
  }

  /**
   * Used by autoEnhance. Sets four slider values, puts tint back at its middle value 50, then
   * syncAll moves the seek bar and lists and starts a render.
   */
  public void applyParams(int brightness, int saturation, int contrast, int temperature) {
    effectParams.setBrightness(brightness);
    effectParams.setContrast(contrast);
    effectParams.setSaturation(saturation);
    effectParams.setTemperature(temperature);
    effectParams.setTint(50);
    syncAll();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    appContext = getActivity();
    this.activity = getActivity();
  }

  /**
   * Stretches border resource which over the whole of canvasBitmap; which 0 means no border. flat
   * picks the thumbnail drawable instead of the full one. For a 1000x800 canvas and a 500x500
   * border, sx is 2 and sy is 1.6.
   */
  public synchronized void applyLutOverlay(Bitmap canvasBitmap, int which, boolean flat) {
    if (isAdded() && which != 0 && EffectResources.borders.length > which) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      if (blendModeOf(which) == 1) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
      }
      Matrix matrix = new Matrix();
      Bitmap bmp = BitmapFactory.decodeResource(getResources(),
          flat ? EffectResources.borderThumbs[which] : EffectResources.borders[which]);
      float sx = (float) canvasBitmap.getWidth() / bmp.getWidth();
      float sy = (float) canvasBitmap.getHeight() / bmp.getHeight();
      matrix.reset();
      Canvas canvas = new Canvas(canvasBitmap);
      matrix.postScale(sx, sy);
      canvas.drawBitmap(bmp, matrix, paint);
      // The decoded border belongs to this method and is recycled once drawn.
      if (bmp != null && canvasBitmap != bmp) {
        bmp.recycle();
      }
    }
  }

  /**
   * Stretches overlay over bitmap with an anti-aliased, filtered paint. which 0 blends with
   * OVERLAY, which 2 draws with no xfermode (plain source-over), and any other value uses SCREEN.
   */
  @SuppressLint("NewApi")
  public void blendOnto(Bitmap overlay, Bitmap bitmap, int which) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setFilterBitmap(true);
    PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
    if (which == 0) {
      blendMode = PorterDuff.Mode.OVERLAY;
    }
    PorterDuffXfermode xFerMode = new PorterDuffXfermode(blendMode);
    paint.setXfermode(which == 2 ? null : xFerMode);
    Matrix matrix = new Matrix();
    float sx = (float) bitmap.getWidth() / overlay.getWidth();
    float sy = (float) bitmap.getHeight() / overlay.getHeight();
    matrix.reset();
    Canvas canvas = new Canvas(bitmap);
    matrix.postScale(sx, sy);
    canvas.drawBitmap(overlay, matrix, paint);
  }

  /**
   * progressDialog is reset so the next onPreExecute builds a dialog for the current context.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (clearCacheOnStart) {
      EffectResources.clearCache(getActivity());
    }
    progressDialog = null;
  }

  /**
   * Copies the pendingParams snapshot back into effectParams, moves every selector list to the
   * copied indexes, reports the border index to colorCallback and starts a render. When the two
   * already match, nothing happens and no render starts.
   */
  private void commitParams() {
    if (effectParams.differsFrom(pendingParams)) {
      effectParams.copyFrom(pendingParams);
      textureAdapter.setSelection(effectParams.textureIndex);
      borderAdapter.setSelection(effectParams.borderIndex);
      if (colorCallback != null) {
        colorCallback.onItemClicked(effectParams.borderIndex);
      }
      overlayAdapter.setSelection(effectParams.overlayIndex);
      // An index past the end of the filter list falls back to 0; with 34 items, 40 becomes 0.
      if (effectParams.filterIndex >= filterAdapter.getItemCount()) {
        effectParams.filterIndex = 0;
      }
      filterAdapter.setSelection(effectParams.filterIndex);
      startRender();
    }
  }

  /**
   * Delegates to purchaseHandler when one is set; otherwise shows a long toast centred on screen,
   * with the default offsets halved.
   */
  void showPurchasePrompt() {
    if (purchaseHandler != null) {
      purchaseHandler.onPurchaseRequested();
    } else {
      Toast t = Toast.makeText(appContext, getString(R.string.buy_pro), Toast.LENGTH_LONG);
      t.setGravity(Gravity.CENTER, t.getXOffset() / 2, t.getYOffset() / 2);
      t.show();
    }
  }

  /**
   * The tilt fragment is hidden, not removed, so it stays in the manager under its tag and the
   * tilt button finds it again.
   */
  private void removeTiltFragment() {
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.hide(tiltFragment);
    ft.commit();
  }
 
  /**
   * Receives outputBitmap at the end of each render while the fragment is added; onPostExecute
   * calls it without a null check, so it must be set before the first render finishes.
   */
  BitmapCallback resultCallback;
  public void setResultCallback(BitmapCallback bitmapCallback) {
    resultCallback = bitmapCallback;
  }

  public void setEffectListener(EffectListener effectListener) {
    this.effectListener = effectListener;
  }

  public void setParameterListener(ParameterListener parameterListener) {
    this.parameterListener = parameterListener;
  }

  /**
   * One render pass: onPreExecute shows the progress dialog, doInBackground composes outputBitmap,
   * and onPostExecute dismisses the dialog and delivers the bitmap.
   */
  class PreviewTask extends BackgroundTask<Void, Void, Void> {
    /**
     * Effect index last applied to previewBitmap, or -1 before the first one.
     */
    int previewIndex = -1;
    Matrix scaleMatrix = new Matrix();
    Paint previewPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Bitmap previewBitmap;

    /**
     * Returns a 40% copy of the source with effect which applied, cached while which is unchanged.
     * The first call allocates it. Later calls redraw the source at 0.4 into the same bitmap,
     * which wipes the earlier effect before the new one is applied.
     */
    public Bitmap getPreviewBitmap(int which) {
      if (previewIndex == which && previewBitmap != null) {
        return previewBitmap;
      }
      if (previewBitmap == null) {
        // Sizes are rounded, then bumped to even: a 1003x751 source gives 401.2 and 300.4, rounded
        // to 401 and 300, and 401 becomes 402.
        int w = Math.round(sourceBitmap.getWidth() * .4f);
        int h = Math.round(sourceBitmap.getHeight() * .4f);
        if (w % 2 == 1) {
          w += 1;
        }
        if (h % 2 == 1) {
          h += 1;
        }
        // Below API 12 the scaling goes through BitmapBlurHelper instead of createScaledBitmap.
        if (Build.VERSION.SDK_INT < 12) {
          previewBitmap = BitmapBlurHelper.scaleBitmap(sourceBitmap, w, h, false);
        } else {
          previewBitmap = Bitmap.createScaledBitmap(sourceBitmap, w, h, false);
        }
      } else {
        // The 0.4 scale matches the size chosen when the bitmap was created, so the redraw covers
        // it without allocating.
        Canvas c = new Canvas(previewBitmap);
        scaleMatrix.reset();
        scaleMatrix.postScale(.4f, .4f);
        c.drawBitmap(sourceBitmap, scaleMatrix, previewPaint);
      }
      EffectFragment.clearEffect(previewBitmap, which);
      previewIndex = which;
      return previewBitmap;
    }

    @Override
    protected Void doInBackground(Void... which) {
      if (EffectFragment.this.isAdded()) {
        // The first render copies the source as a mutable bitmap; later renders repaint the source
        // over the previous result.
        if (outputBitmap == null) {
          outputBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
          new Canvas(outputBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
        }
        Canvas c = new Canvas(outputBitmap);
        c.drawBitmap(sourceBitmap, 0, 0, new Paint());
        // The preview bitmap is drawn back at 2.5, the inverse of 0.4, so a 400x300 preview covers
        // a 1000x750 output.
        if (effectParams.previewEffectIndex > 0) {
          Bitmap pBitmap = getPreviewBitmap(effectParams.previewEffectIndex);
          Canvas canvas = new Canvas(outputBitmap);
          scaleMatrix.reset();
          scaleMatrix.postScale(2.5f, 2.5f);
          canvas.drawBitmap(pBitmap, scaleMatrix, previewPaint);
        }
        // The blurred copy is built on the first render that needs tilt-shift and then kept until
        // resetBlur drops it.
        if (effectParams.tiltParams != null
            && effectParams.tiltParams.type != TiltParams.TiltType.NONE && blurredBitmap == null) {
          prepareBlur(EffectFragment.this.getActivity());
        }
        if (effectParams.tiltParams != null && blurredBitmap != null
            && effectParams.tiltParams.type != TiltParams.TiltType.NONE) {

          // TiltRenderer mixes the blurred image into the output by the tilt parameters, and a
          // mild matte curve follows.
          TiltRenderer.draw(c, blurredBitmap, outputBitmap.getWidth(),
              outputBitmap.getHeight(), effectParams.tiltParams);
          applyDefaultBlur(outputBitmap);
        }
        // The fragment can be detached during the steps above, so it is checked again before the
        // effects that need resources.
        if (EffectFragment.this.isAdded()) {
          applyAllEffects(outputBitmap);
          return null;
        }
        cancel(true);
      }
      rendering = false;
      return null;
    }

    /**
     * Applies, in this order, the indexed filter, the pixel adjustments, the curve, the light
     * overlay, the texture and the border; later stages draw over the results of earlier ones.
     */
    void applyAllEffects(Bitmap out) {
      // Indexes up to 33 are the colour-matrix filters; from 34 on they are light filters numbered
      // from 0, so 36 selects light filter 2.
      if (effectParams.filterIndex <= 33) {
        EffectFragment.applyEffectByIndex(effectParams.filterIndex, out);
      } else {
        if (lightFilter == null)
          lightFilter = new LightFilterHelper(appContext);
        lightFilter.applyFilter(out, effectParams.filterIndex - 34);
      }
      // The pixel pass is skipped when every value is neutral: shifts, gain, shadow and dither at
      // 0 and gamma at 1.
      if (effectParams.hueShift != 0 || effectParams.satShift != 0 || effectParams.getValueShift() != 0
              || effectParams.getGamma() != 1.0f || effectParams.getGain() != 0
              || effectParams.shadowLevel != 0 || effectParams.ditherLevel != 0) {
        applyDefaultAdjust(out);
      }
      if (effectParams.curveStrength > 0) {
        EffectFragment.applyCurve(out, 18, effectParams.curveStrength);
      }
      // The overlay is blended with the mode from xferIndexFor, which is a plain draw for index 2
      // and SCREEN for any other index.
      Bitmap filterBitmap = loadFilterBitmap(effectParams.overlayIndex);
      if (filterBitmap != null && !filterBitmap.isRecycled()) {
        if (Build.VERSION.SDK_INT > 10
            || EffectFragment.xferIndexFor(overlayAdapter.getSelection()) != 0) {
          blendOnto(filterBitmap, out, EffectFragment.xferIndexFor(effectParams.overlayIndex));
        } else {
          EffectFragment.blendBitmaps(filterBitmap, out,
              EffectFragment.xferIndexFor(effectParams.overlayIndex));
        }
      }
      applyTextureOverlay(out, effectParams.textureIndex, false);
      // When colorCallback is set, border clicks go to it and no border bitmap is drawn here.
      if (colorCallback == null) {
        applyLutOverlay(out, effectParams.borderIndex, false);
      }
      Canvas c = new Canvas(out);
      if (effectParams.filterIndex < 2) {
        c.drawBitmap(out, 0, 0, new Paint());
      }
    }

    /**
     * Hands the current EffectParams values to the static pixel pass.
     */
    void applyDefaultAdjust(Bitmap out) {
    	EffectFragment.applyAdjustments(out, effectParams.hueShift, effectParams.satShift,
              effectParams.getValueShift(), effectParams.getGamma(), effectParams.getGain(),
              effectParams.shadowLevel, effectParams.ditherLevel);
    }

    /**
     * Exceptions from dismissing the dialog are swallowed, so a dialog whose window has gone does
     * not stop delivery.
     */
    @Override
    protected void onPostExecute(Void progress) {
      rendering = false;
      try {
        progressDialog.dismiss();
      } catch (Exception e) {
      }
      if (EffectFragment.this.isAdded()) {
        resultCallback.onBitmapReady(outputBitmap);
      }
    }

    /**
     * The dialog is created once and reused by later renders; failures to show it are ignored.
     */
    @Override
    protected void onPreExecute() {
      rendering = true;
      try {
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(appContext);
        }
        progressDialog.show();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Moves the seek bar to the value that adjustmentType 0 to 8 selects; any other type shows 50.
   */
  void syncSeekBar() {
    int progress = 50;
    if (effectParams.adjustmentType == 0)
      progress = effectParams.getBrightness();
    else if (effectParams.adjustmentType == 1)
      progress = effectParams.getContrast();
    else if (effectParams.adjustmentType == 2)
      progress = effectParams.getTemperature();
    else if (effectParams.adjustmentType == 3)
      progress = effectParams.saturation;
    else if (effectParams.adjustmentType == 4)
      progress = effectParams.getTint();
    else if (effectParams.adjustmentType == 5)
      progress = effectParams.getSharpen();
    else if (effectParams.adjustmentType == 6)
      progress = effectParams.getBlur();
    else if (effectParams.adjustmentType == 7)
      progress = effectParams.getHighlights();
    else if (effectParams.adjustmentType == 8)
      progress = effectParams.getShadows();
    adjustSeekBar.setProgress(progress);
  }

  /**
   * Starts a render, which startRender drops if one is already running.
   */
  public void refreshPreview() {
    startRender();
  }

  /**
   * Runs commitParams, which copies the pendingParams snapshot into effectParams when they differ,
   * then shows the main view.
   */
  public void confirmEdit() {
    commitParams();
    mainSwitcher.setDisplayedChild(1);
  }

  /**
   * Copies the live values into the snapshot, so a later commitParams finds no difference and does
   * nothing.
   */
  public void resetEffect() {
    pendingParams.copyFrom(effectParams);
    mainSwitcher.setDisplayedChild(1);
  }

  /**
   * Reads the four list selections into effectParams and renders them.
   */
  void collectAdapterState() {
    effectParams.filterIndex = filterAdapter.getSelection();
    effectParams.borderIndex = borderAdapter.getSelection();
    effectParams.textureIndex = textureAdapter.getSelection();
    effectParams.overlayIndex = overlayAdapter.getSelection();
    refreshPreview();
  }

  /**
   * Unlike resetAndSync, this also starts a render.
   */
  void resetParams() {
    effectParams.reset();
    syncAll();
  }


  void syncAll() {
    syncSeekBar();
    syncAdapters();
    refreshPreview();
  }

  void syncAdapters() {
    textureAdapter.setSelection(effectParams.textureIndex);
    borderAdapter.setSelection(effectParams.borderIndex);
    overlayAdapter.setSelection(effectParams.overlayIndex);
    filterAdapter.setSelection(effectParams.filterIndex);
  }

  /**
   * Resets and updates the lists and seek bar without starting a render.
   */
  void resetAndSync() {
    effectParams.reset();
    syncAdapters();
    syncSeekBar();
  }

  /**
   * A request made while a task is RUNNING is dropped, not queued. Exceptions from execute are
   * ignored.
   */
  public void startRender() {
    if (renderTask == null
        || renderTask.getStatus() != BackgroundTask.Status.RUNNING) {
      renderTask = new PreviewTask();
      try {
        renderTask.execute();
      } catch (Exception e) {
      }
    }
  }

  /**
   * True only when autoParams exists and its first channelCount entries are all above zero; a zero
   * value, as a black image gives, forces a new analysis.
   */
  boolean hasAutoParams() {
    if (autoParams == null)
      return false;
    for (int i = 0; i < channelCount; i++) {
      if (autoParams[i] <= 0)
        return false;
    }
    return true;
  }

  /**
   * Analyses the source once and maps the statistics to brightness, saturation, contrast and
   * temperature. Images under 900x900 pixels in area are read at full size, under 2000x2000 at
   * half, and larger ones at a quarter; 1200x1000 is 1.2 million pixels and is scaled to 600x500.
   */
  void autoEnhance() {
    if (!hasAutoParams()) {
      autoParams = new float[channelCount];
      int sample;
      int w = sourceBitmap.getWidth();
      int h = sourceBitmap.getHeight();
      int pc = sourceBitmap.getWidth() * sourceBitmap.getHeight();
      // Large images are analysed on a downscaled copy.
      if (pc < 900 * 900) {
        sample = 1;
      } else if (pc < 2000 * 2000) {
        sample = 2;
      } else {
        sample = 4;
      }
      Bitmap copy;
      if (sample > 1) {
        copy = Bitmap.createScaledBitmap(sourceBitmap, w / sample, h / sample, false);
        // analyzeBitmap reads packed ARGB ints, so a scaled copy in another config is converted
        // first.
        if (copy.getConfig().compareTo(Bitmap.Config.ARGB_8888) != 0) {
          Bitmap soft = copy.copy(Bitmap.Config.ARGB_8888, false);
          copy.recycle();
          copy = soft;
        }
      } else {
        copy = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
      }

      analyzeBitmap(copy, autoParams);
      copy.recycle();
    }
    // Each value starts at the neutral 50 and moves only outside a dead zone around neutral.
    if (autoParams != null && autoParams.length >= channelCount) {
      float mean = autoParams[0];
      float stdDev = autoParams[1];
      float rg = autoParams[2];
      float yb = autoParams[3];
      int brightness = 50;
      int saturation = 50;
      int contrast = 50;
      int temperature = 50;
      // rg is the red share of red plus green; rg 0.6 gives 50 + 45 x (-0.1) = 45.5, truncated to
      // 45.
      if (rg < 0.46 || rg > 0.54) {
        brightness = (int) (50.0 + 45.0 * (0.5 - rg));
      }
      if (mean > 0.1) {
        // A mean luminance of 0.5 gives a saturation of 20 x 0.5 + 50 = 60.
        saturation = (int) (20f * mean + 50f);
      }
      if (stdDev > 0.17) {
        // With stdDev 0.25 and rg 0.5, the factor is 0.5 and the contrast is 0.5 x 0.25 x 25 + 50
        // = 53.125, truncated to 53.
        float factor = rg < 4.0f ? rg : 1.0f;
        contrast = (int) (factor * stdDev * 25f + 50f);
      }
      // Capping yb at 2 keeps the temperature at 40 or above.
      if (yb > 2) {
        yb = 2f;
      }
      if (yb < 0.9 || yb > 1.1) {
        // yb 1.3 gives 50 + (-0.3 x 10) = 47; a yb below 1 raises the value.
        temperature = (int) (50f + (1f - yb) * 10f);
      }
      applyParams(brightness, saturation, contrast, temperature);
    }
  }

  /**
   * Builds blurredBitmap from the source if it is missing or recycled. The radius is 15 x width /
   * 2048, since the square root cancels the square.
   */
  public void prepareBlur(Context context) {
    if (blurredBitmap == null || blurredBitmap.isRecycled()) {
      if (blurHelper == null) {
        blurHelper = new BitmapBlurHelper();
      }
      float radius = 15f * (float) Math.sqrt(sourceBitmap.getWidth() * sourceBitmap.getWidth() / (2048f * 2048f));
      // A 1024-wide source gets 7.5, passed as 7; a 100-wide source gets about 0.73, raised to 1.5
      // and passed as 1.
      if (radius < 1.5) {
        radius = 1.5f;
      }
      blurredBitmap = blurHelper.blur(context, sourceBitmap,
          (int) radius);
    }
  }

  /**
   * Sets the new source and drops the blurred copy, so the next tilt render rebuilds it from the
   * new image.
   */
  public void resetBlur(Bitmap newBitmap) {
    setSourceBitmap(newBitmap);
    if (blurredBitmap != null && !blurredBitmap.isRecycled()) {
      blurredBitmap.recycle();
    }
    blurredBitmap = null;
  }

  /**
   * Stretches texture which over bitmap; which 0 draws nothing. MULTIPLY and OVERLAY modes come
   * from textureModes, OVERLAY falls back to MULTIPLY at API 10 and below, and any other mode uses
   * SCREEN.
   */
  @SuppressLint("NewApi")
  public void applyTextureOverlay(Bitmap bitmap, int which, boolean scaledPreview) {
    if (which != 0 && isAdded()) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      PorterDuff.Mode blendMode = PorterDuff.Mode.SCREEN;
      if (EffectResources.textureModes[which] == EffectResources.modeMultiply) {
        blendMode = PorterDuff.Mode.MULTIPLY;
      } else if (EffectResources.textureModes[which] == EffectResources.modeOverlay
          && Build.VERSION.SDK_INT > 10) {
        blendMode = PorterDuff.Mode.OVERLAY;
      } else if (EffectResources.textureModes[which] == EffectResources.modeOverlay
          && Build.VERSION.SDK_INT <= 10) {
        blendMode = PorterDuff.Mode.MULTIPLY;
      }
      paint.setXfermode(new PorterDuffXfermode(blendMode));
      Matrix matrix = new Matrix();
      Bitmap bmp;
      // A scaled preview uses the thumbnail drawable; the full texture is decoded at half size
      // when memory is small, as in loadFilterBitmap.
      if (scaledPreview) {
        bmp = BitmapFactory.decodeResource(getResources(), EffectResources.textureThumbs[which]);
      } else {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = EffectResources.getMaxMemory() > 1.024E07 ? 1 : 2;
        bmp = BitmapFactory.decodeResource(getResources(), EffectResources.textures[which], opts);
      }
      float sx = (float) bitmap.getWidth() / bmp.getWidth();
      float sy = (float) bitmap.getHeight() / bmp.getHeight();
      matrix.reset();
      Canvas canvas = new Canvas(bitmap);
      matrix.postScale(sx, sy);
      canvas.drawBitmap(bmp, matrix, paint);

      // The decoded texture belongs to this method and is recycled after drawing.
      if (bmp != null && bitmap != bmp) {
        bmp.recycle();
      }

    }
  }


  /**
   * The live settings, read by PreviewTask and written by the list callbacks and the seek bar;
   * onActivityCreated sets it from the saved state, from the arguments, or as a new default.
   */
  public EffectParams effectParams;
  /**
   * Built by initPaints, which onActivityCreated calls; the static sepia and grayscale filters
   * draw through them.
   */
  public static Paint sepiaPaint;
  public static Paint grayscalePaint;

  /**
   * Caches the source's size for the overlay orientation check and nulls outputBitmap so the next
   * render reallocates it.
   */
  public void setSourceBitmap(Bitmap sourceBitmap) {
    this.sourceBitmap = sourceBitmap;
    sourceWidth = this.sourceBitmap.getWidth();
    sourceHeight = this.sourceBitmap.getHeight();
    outputBitmap = null;
  }

  /**
   * Writes the static proVersion, which every click listener checks before allowing items past
   * lastFreeIndex.
   */
  public void setPreviewFlag(boolean screen) {
    EffectResources.proVersion = screen;
  }

  /**
   * Looks the 14 buttons up once, on the first call, which needs the view to exist. A negative
   * which leaves the label as it is, as the tilt button uses it.
   */
  private void updateLabel(int which) {
    if (controlButtons == null) {
      controlButtons = new Button[14];
      controlButtons[0] = (Button) getView().findViewById(R.id.button_fx);
      controlButtons[1] = (Button) getView().findViewById(R.id.button_frame);
      controlButtons[2] = (Button) getView().findViewById(R.id.button_light);
      controlButtons[3] = (Button) getView().findViewById(R.id.button_texture);
      controlButtons[4] = (Button) getView().findViewById(R.id.button_brightness);
      controlButtons[6] = (Button) getView().findViewById(R.id.button_contrast);
      controlButtons[5] = (Button) getView().findViewById(R.id.button_temperature);
      controlButtons[7] = (Button) getView().findViewById(R.id.button_saturation);
      controlButtons[8] = (Button) getView().findViewById(R.id.button_tint);
      controlButtons[9] = (Button) getView().findViewById(R.id.button_sharpen);
      controlButtons[10] = (Button) getView().findViewById(R.id.button_blur);
      controlButtons[11] = (Button) getView().findViewById(R.id.button_highlights);
      controlButtons[12] = (Button) getView().findViewById(R.id.button_shadows);
      controlButtons[13] = (Button) getView().findViewById(R.id.button_tilt_shift);
    }
    if (which >= 0) {
      currentLabel.setText(controlButtons[which].getText());
    }
  }


  /**
   * sepiaPaint gets a fixed sepia colour matrix and grayscalePaint a matrix with saturation 0;
   * both paints are rebuilt on every call.
   */
  public static void initPaints() {
    sepiaPaint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    float[] mat = new float[]{
            .393f, .769f, .189f, 0f, 0f,
            .349f, .686f, .168f, 0f, 0f,
            .272f, .534f, .131f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f,
            0f, 0f, 0f, 0f, 1f
    };
    cm.set(mat);
    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
    sepiaPaint.setColorFilter(filter);
    grayscalePaint = new Paint();
    ColorMatrix cm2 = new ColorMatrix();
    cm2.setSaturation(0.0f);
    ColorMatrixColorFilter grayscaleFilter = new ColorMatrixColorFilter(cm2);
    grayscalePaint.setColorFilter(grayscaleFilter);
  }
  static int blendModeOf(int which) {
    return 0;
  }
  /**
   * Index 2 maps to a plain draw and every other index to 1, which blendOnto turns into SCREEN.
   */
  static int xferIndexFor(int which) {
    if (which == 2) {
      return 2;
    }
    return 1;
  }
  SelectorAdapter borderAdapter;
  /**
   * Builds the four horizontal selector lists, each with its own LinearLayoutManager, since
   * RecyclerView does not let two lists share one. Click callbacks check purchase limits and
   * render, and value callbacks store the index. At the end, each list shows the index held in
   * effectParams.
   */
  private void initAdapters() {
    SelectorAdapter.SelectionCallback colorListener = new BorderClickListener();
    // When colorCallback is set, it replaces the border click listener.
    if (colorCallback != null) {
      colorListener = colorCallback;
    }
    borderAdapter = new SelectorAdapter(EffectResources.borderThumbs, colorListener,
        R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxProgress,
        EffectResources.getThumbSize(activity));
    borderAdapter.setValueCallback(new BorderSelectListener());
    RecyclerView border = (RecyclerView)
        getView().findViewById(R.id.border_RecyclerView);
    LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(
        appContext);
    horizontalLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);
    border.setLayoutManager(horizontalLayoutManager);
    border.setAdapter(borderAdapter);
    border.setItemAnimator(new DefaultItemAnimator());

    textureAdapter = new SelectorAdapter(EffectResources.textureThumbs,
        new TextureClickListener(), R.color.item_view_flipper_background_no_alpha,
        R.color.red_main, maxProgress, EffectResources.getThumbSize(activity));
    textureAdapter.setValueCallback(new TextureSelectListener());
    RecyclerView texture = (RecyclerView)
        getView().findViewById(R.id.texture_RecyclerView);
    horizontalLayoutManager = new LinearLayoutManager(appContext);
    horizontalLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);
    texture.setLayoutManager(horizontalLayoutManager);
    texture.setAdapter(textureAdapter);
    texture.setItemAnimator(new DefaultItemAnimator());


    overlayAdapter = new SelectorAdapter(EffectResources.overlayThumbs,
        new OverlayClickListener(), R.color.item_view_flipper_background_no_alpha,
        R.color.red_main, maxProgress, EffectResources.getThumbSize(activity));
    overlayAdapter.setValueCallback(new OverlaySelectListener());
    RecyclerView overlay = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);
    horizontalLayoutManager = new LinearLayoutManager(appContext);
    horizontalLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);
    overlay.setLayoutManager(horizontalLayoutManager);
    overlay.setAdapter(overlayAdapter);
    overlay.setItemAnimator(new DefaultItemAnimator());

    filterAdapter = new SelectorAdapter(EffectResources.filterThumbs, new FilterClickListener(),
        R.color.item_view_flipper_background_no_alpha, R.color.red_main, maxProgress,
        EffectResources.getThumbSize(activity));
    filterAdapter.setValueCallback(new FilterSelectListener());
    RecyclerView filter = (RecyclerView) getView().findViewById(R.id.filter_RecyclerView);
    horizontalLayoutManager = new LinearLayoutManager(appContext);
    horizontalLayoutManager
        .setOrientation(LinearLayoutManager.HORIZONTAL);
    filter.setLayoutManager(horizontalLayoutManager);
    filter.setAdapter(filterAdapter);
    filter.setItemAnimator(new DefaultItemAnimator());

    textureAdapter.setSelection(effectParams.textureIndex);
    borderAdapter.setSelection(effectParams.borderIndex);
    overlayAdapter.setSelection(effectParams.overlayIndex);
    // An index not below filterAdapter.getItemCount() falls back to 0, as in commitParams.
    if (effectParams.filterIndex >= filterAdapter.getItemCount()) {
      effectParams.filterIndex = 0;
    }
    filterAdapter.setSelection(effectParams.filterIndex);
  }

  SelectorAdapter textureAdapter;
  SelectorAdapter overlayAdapter;
  SelectorAdapter filterAdapter;

  EffectResources.CleanupHook cleanupHook;

  EffectResources.StartupHook loadHook;

  /**
   * Takes effectParams from the saved state when there is one, else from the arguments, else a new
   * default. It then wires the lists, switchers, animations and seek bar. initializing turns false
   * only at the end, so the showControl call made here does not notify parameterListener.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (savedInstanceState == null) {
      Bundle args = getArguments();
      if (args != null) {
        effectParams = args
            .getParcelable(getString(R.string.effect_parameter_bundle_name));
      }
    } else {
      effectParams = savedInstanceState
          .getParcelable(getString(R.string.effect_parameter_bundle_name));
    }
    if (effectParams == null) {
      effectParams = new EffectParams();
    }
    appContext = getActivity();
    this.activity = getActivity();
    initPaints();
    initAdapters();

    mainSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
    controlFlipper = (ViewFlipper) getView().findViewById(
        R.id.control_container);

    slideInLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
    slideOutLeft = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
    slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_right);
    slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_right);
    
    currentLabel = (TextView) getView().findViewById(
        R.id.lib_current_adjustmen_label);
    showControl(selectedIndex);
    
    mainSwitcher.setDisplayedChild(1);


    updateLabel(selectedIndex);
    // The startup hook runs before the cleanup hook, and both run after the views are bound.
    if (loadHook != null)
      loadHook.onLoad();
    if (cleanupHook != null)
      cleanupHook.onCleanup();
    adjustSeekBar = (SeekBar) getView().findViewById(R.id.seek_bar_adjustment);
    adjustSeekBar.setOnSeekBarChangeListener(seekListener);
    lightFilter = new LightFilterHelper(appContext);
    initializing = false;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // effectParams is saved under the same key that onActivityCreated reads.
    outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
    super.onSaveInstanceState(outState);
  }
 
  private boolean navigationVisible;

  public void setNavigationVisible(boolean navigationVisible) {
    this.navigationVisible = navigationVisible;
  }

  /**
   * Keeps the value hint over the seek bar's thumb and writes each progress value to the parameter
   * chosen by adjustmentType; the render waits until the finger lifts.
   */
  class AdjustSeekListener implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
      if (seekHint == null) {
        seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
      }
      if (hintLayoutParams == null) {
        hintLayoutParams = (LinearLayout.LayoutParams) seekHint.getLayoutParams();
      }
      // The seek bar in the layout has to be a CustomSeekBarHint for this cast and the thumb
      // lookup.
      CustomSeekBarHint cs = (CustomSeekBarHint) s;
      Rect bounds = cs.getSeekBarThumb().getBounds();
      seekHint.setText(String.valueOf(progress));
      seekHint.getPaint().getTextBounds(seekHint.getText().toString(), 0,
          seekHint.getText().length(), textBounds);

      // The left margin centres the text on the thumb: a thumb centre at 300 and a text width of
      // 40 give a margin of 280.
      hintLayoutParams.setMargins(bounds.centerX() - (textBounds.width() / 2), 0,
          0, 0);
      seekHint.setLayoutParams(hintLayoutParams);
      if (effectParams.adjustmentType == 0) {
        effectParams.setBrightness(progress);
      } else if (effectParams.adjustmentType == 1) {
        effectParams.setContrast(progress);
      } else if (effectParams.adjustmentType == 2) {
        effectParams.setTemperature(progress);
      } else if (effectParams.adjustmentType == 3) {
        effectParams.setSaturation(progress);
      } else if (effectParams.adjustmentType == 4) {
        effectParams.setTint(progress);
      } else if (effectParams.adjustmentType == 5) {
        effectParams.setSharpen(progress);
      } else if (effectParams.adjustmentType == 6) {
        effectParams.setBlur(progress);
      } else if (effectParams.adjustmentType == 7) {
        effectParams.setHighlights(progress);
      } else if (effectParams.adjustmentType == 8) {
        effectParams.setShadows(progress);
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar s) {
      if (seekHint == null) {
        seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
      }
      seekHint.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar s) {
      if (seekHint == null) {
        seekHint = (TextView) getView().findViewById(R.id.seekbar_hint);
      }
      seekHint.setVisibility(View.INVISIBLE);
      refreshPreview();
    }
  }
 
  /**
   * When the control panel, child 0, is showing, the snapshot is committed back, the main view
   * returns and the back press is consumed; otherwise it returns false.
   */
  public boolean handleBack() {
    if (mainSwitcher.getDisplayedChild() == 0) {
      commitParams();
      mainSwitcher.setDisplayedChild(1);
      return true;
    }
    return false;
  }

  /**
   * Returns -1 before onActivityCreated has bound the flipper.
   */
  public int getCurrentChild() {
    return controlFlipper != null ? controlFlipper.getDisplayedChild() : -1;
  }

  /**
   * A visible tilt editor gets the back key first and is then hidden; otherwise handleBack
   * decides.
   */
  public boolean onBackPressed() {
    if (tiltFragment != null && tiltFragment.isVisible()) {
      tiltFragment.onBackKey();
      removeTiltFragment();
      return true;
    } else {
      return handleBack();
    }
  }
   
  /**
   * Applies filter which in place through applyEffectByIndex.
   */
  public static void clearEffect(Bitmap bitmap, int which) {
    applyEffectByIndex(which, bitmap);
  }
 
  /**
   * The slider values as EffectParams derives them: hue the colour balance (warmth in steps of
   * 256, tint in the rest), sat the saturation and val the brightness shift, gamma the highlights,
   * gain the contrast, shadow the lift of the dark tones, dither sharpen (above 0) or blur (below).
   */
  private static void applyAdjustments(Bitmap b, int hue, int sat, int val,
                                       float gamma, int gain, float shadow, float dither) {
    // Reads all pixels once, adjusts them in an int array and writes them back in one call.
    int[] pixels = getAllPixels(b);
    int[] soft = null;
    // A copy blurred with radius 2 is the reference for sharpening or softening.
    if (dither != 0) {
      soft = pixels.clone();
      BitmapBlurHelper.blurPixels(soft, b.getWidth(), b.getHeight(), 2);
    }
    // amount pushes each channel away from the blurred copy when positive and toward it when
    // negative. With c = 100 and a blurred value of 90, dither 0.5 gives an amount of 1 and c =
    // 110; dither -0.5 gives 95.
    float amount = dither > 0 ? dither * 2 : dither;
    // hue 300 splits into warmth round(1.17) = 1 and tint 44; hue -200 splits into warmth -1 and
    // tint 56.
    int warmth = Math.round(hue / 256f);
    int tint = hue - warmth * 256;
    // gain 25 gives a contrast factor of 1.5, and sat -50 gives a saturation factor of 0, which is
    // gray.
    float contrast = 1 + gain / 50f;
    float saturation = 1 + sat / 50f;
    // The highlights move the most under gamma, the shadows under shadow.
    int[] tone = new int[256];
    // With gamma 1 and shadow 0 the table is the identity; shadow 1 lifts black from 0 to 0.4 x
    // 255 = 102.
    for (int v = 0; v < 256; v++) {
      float x = v / 255f;
      x += ((float) Math.pow(x, gamma) - x) * x;
      x += shadow * .4f * (1 - x) * (1 - x);
      tone[v] = clampChannel(x * 255);
    }
    float[] c = new float[3];
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      for (int k = 0; k < 3; k++) {
        int shift = 16 - 8 * k;
        c[k] = p >> shift & 0xff;
        if (soft != null) {
          c[k] += amount * (c[k] - (soft[i] >> shift & 0xff));
        }
      }
      // Warmer is more red and less blue; a higher tint is less green, toward magenta.
      c[0] += warmth;
      c[1] -= tint;
      c[2] -= warmth;
      // The luminance uses the 0.299, 0.587, 0.114 weights, and saturation scales each channel's
      // distance from it.
      float lum = .299f * c[0] + .587f * c[1] + .114f * c[2];
      // The alpha byte is kept unchanged.
      int out = p & 0xff000000;
      for (int k = 0; k < 3; k++) {
        float v = lum + (c[k] - lum) * saturation;
        // Brightness is added, then contrast stretches around 128 before the tone table: v = 150,
        // val 10 and contrast 1.5 give (160 - 128) x 1.5 + 128 = 176.
        out |= tone[clampChannel((v + val - 128) * contrast + 128)] << (16 - 8 * k);
      }
      pixels[i] = out;
    }
    setAllPixels(b, pixels);
  }

  EffectResources.PurchaseHandler purchaseHandler;

  /**
   * Blends the texture, stretched, onto canvasBitmap pixel by pixel as blendOnto does: 0 overlay,
   * 1 screen, 2 plain, each weighted by the texture's alpha.
   */
  private static Bitmap blendBitmaps(Bitmap textureBitmap, Bitmap canvasBitmap, int blendIndex) {
    // The texture is scaled to the canvas size, so both arrays have one entry per canvas pixel.
    int[] src = getAllPixels(Bitmap.createScaledBitmap(textureBitmap, canvasBitmap.getWidth(),
        canvasBitmap.getHeight(), true));
    int[] dst = getAllPixels(canvasBitmap);
    for (int i = 0; i < dst.length; i++) {
      // The texture's alpha weights the blend, so a transparent texture pixel leaves the canvas
      // unchanged.
      float alpha = (src[i] >>> 24) / 255f;
      int out = dst[i] & 0xff000000;
      // Shifts 0, 8 and 16 cover blue, green and red; the canvas alpha is kept.
      for (int shift = 0; shift <= 16; shift += 8) {
        int s = src[i] >> shift & 0xff;
        int d = dst[i] >> shift & 0xff;
        int blended = s;
        if (blendIndex == 0) {
          // Overlay with s = 200 and d = 100 gives 40000 / 255 = 156; at alpha 0.5 the result is
          // 100 + 56 x 0.5 = 128.
          blended = d < 128 ? 2 * s * d / 255 : 255 - 2 * (255 - s) * (255 - d) / 255;
        } else if (blendIndex == 1) {
          // Screen with s = 200 and d = 100 gives 255 - 55 x 155 / 255 = 255 - 33 = 222.
          blended = 255 - (255 - s) * (255 - d) / 255;
        }
        out |= clampChannel(d + (blended - d) * alpha) << shift;
      }
      dst[i] = out;
    }
    setAllPixels(canvasBitmap, dst);
    return canvasBitmap;
  }

  /**
   * Receives the finished outputBitmap from each render; the same bitmap object is reused by later
   * renders.
   */
  public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
  }
  
  /**
   * Without pro, a click past lastFreeIndex shows the purchase prompt and returns without
   * rendering; otherwise all four list selections are read and rendered. The other three click
   * listeners follow the same pattern.
   */
  class FilterClickListener implements SelectorAdapter.SelectionCallback {
    @Override
    public void onItemClicked(int value) {
      if (!EffectResources.proVersion) {
        if (value > filterAdapter.lastFreeIndex) {
          showPurchasePrompt();
          return;
        }
      }
      collectAdapterState();
    }
  }
  
  class TextureClickListener implements SelectorAdapter.SelectionCallback {
    @Override
    public void onItemClicked(int value) {
      if (!EffectResources.proVersion) {
        if (value > textureAdapter.lastFreeIndex) {
          showPurchasePrompt();
          return;
        }
      }
      collectAdapterState();
    }
  }
  
  class OverlayClickListener implements SelectorAdapter.SelectionCallback {
    @Override
    public void onItemClicked(int value) {
      if (!EffectResources.proVersion) {
        if (value > overlayAdapter.lastFreeIndex) {
          showPurchasePrompt();
          return;
        }
      }
      collectAdapterState();
    }
  }
  
  class BorderClickListener implements SelectorAdapter.SelectionCallback {
    @Override
    public void onItemClicked(int value) {
      if (!EffectResources.proVersion) {
        if (value > borderAdapter.lastFreeIndex) {
          showPurchasePrompt();
          return;
        }
      }
      collectAdapterState();
    }
  }
  
  /**
   * Value callbacks only store the new index; the render comes from the click callback.
   */
  class FilterSelectListener implements SelectorAdapter.ValueCallback {
    @Override
    public void onValueChanged(int value) {
      effectParams.filterIndex = value;
    }
  }
  
  class TextureSelectListener implements SelectorAdapter.ValueCallback {
    @Override
    public void onValueChanged(int value) {
      effectParams.textureIndex = value;
    }
  }
  
  class OverlaySelectListener implements SelectorAdapter.ValueCallback {
    @Override
    public void onValueChanged(int value) {
      effectParams.overlayIndex = value;
    }
  }
  
  class BorderSelectListener implements SelectorAdapter.ValueCallback {
    @Override
    public void onValueChanged(int value) {
      effectParams.borderIndex = value;
    }
  }

  /**
   * Copies params into the live settings, which must already exist after onActivityCreated, then
   * syncs the controls and renders.
   */
  public void setEffectParams(EffectParams params) {
    effectParams.copyFrom(params);
    syncAll();
  }

  /**
   * values[0] the mean luminance and values[1] its standard deviation, both 0 to 1; values[2]
   * mean red / (mean red + mean green), 0.5 when neutral; values[3] the mean of red and green /
   * mean blue, 1 when neutral.
   */
  public static void analyzeBitmap(Bitmap bmp, float[] values) {
    // Sums the channels and luminance in one pass over every pixel. With no pixels, the divisions
    // give NaN.
    int[] pixels = getAllPixels(bmp);
    double red = 0, green = 0, blue = 0, lum = 0, lumSquares = 0;
    for (int p : pixels) {
      int r = p >> 16 & 0xff;
      int g = p >> 8 & 0xff;
      int b = p & 0xff;
      double l = (.299 * r + .587 * g + .114 * b) / 255;
      red += r;
      green += g;
      blue += b;
      lum += l;
      lumSquares += l * l;
    }
    double mean = lum / pixels.length;
    values[0] = (float) mean;
    // The variance is E[l squared] minus the mean squared, clamped at 0 so rounding cannot give
    // the square root a negative number.
    values[1] = (float) Math.sqrt(Math.max(0, lumSquares / pixels.length - mean * mean));
    // Means of red 120 and green 100 give 120 / 220, about 0.545, which is redder than neutral.
    values[2] = (float) (red / (red + green));
    values[3] = (float) ((red + green) / 2 / blue);
  }

  // Indexes from 34 on belong to the light filters and are skipped here.
  public static void applyEffectByIndex(int i, Bitmap bitmap) {
    // Index 0 and indexes from 34 on become -1, which means no filter; 1 is grayscale, 2 sepia,
    // and i from 3 to 33 runs applyStep(i - 1), so 5 runs applyStep4.
    int which = i >= 34 ? 0 : i;
    which -= 1;
    if (Build.VERSION.SDK_INT != 7 && which != -1) {
      if (which == 0) {
        applyGrayscale(bitmap);
      } else if (which == 1) {
        applySepia(bitmap);
      } else if (which == 2) {
        applyStep2(bitmap);
      } else if (which == 3) {
        applyStep3(bitmap);
      } else if (which == 4) {
        applyStep4(bitmap);
      } else if (which == 5) {
        applyStep5(bitmap);
      } else if (which == 6) {
        applyStep6(bitmap);
      } else if (which == 7) {
        applyStep7(bitmap);
      } else if (which == 8) {
        applyStep8(bitmap);
      } else if (which == 9) {
        applyStep9(bitmap);
      } else if (which == 10) {
        applyStep10(bitmap);
      } else if (which == 11) {
        applyStep11(bitmap);
      } else if (which == 12) {
        applyStep12(bitmap);
      } else if (which == 13) {
        applyStep13(bitmap);
      } else if (which == 14) {
        applyStep14(bitmap);
      } else if (which == 15) {
        applyStep15(bitmap);
      } else if (which == 16) {
        applyStep16(bitmap);
      } else if (which == 17) {
        applyStep17(bitmap);
      } else if (which == 18) {
        applyStep18(bitmap);
      } else if (which == 19) {
        applyStep19(bitmap);
      } else if (which == 20) {
        applyStep20(bitmap);
      } else if (which == 21) {
        applyStep21(bitmap);
      } else if (which == 22) {
        applyStep22(bitmap);
      } else if (which == 23) {
        applyStep23(bitmap);
      } else if (which == 24) {
        applyStep24(bitmap);
      } else if (which == 25) {
        applyStep25(bitmap);
      } else if (which == 26) {
        applyStep26(bitmap);
      } else if (which == 27) {
        applyStep27(bitmap);
      } else if (which == 28) {
        applyStep28(bitmap);
      } else if (which == 29) {
        applyStep29(bitmap);
      } else if (which == 30) {
        applyStep30(bitmap);
      } else if (which == 31) {
        applyStep31(bitmap);
      } else if (which == 32) {
        applyStep32(bitmap);
      }
    }
  }

  private static void applyStep32(Bitmap bitmap) {
    applyTone(bitmap, 1.2f, 1.25f, .9f, .8f, 0);
  }

  private static void applyStep31(Bitmap bitmap) {
    applyTone(bitmap, .4f, .9f, 1.1f, .95f, 5);
  }

  private static void applyStep30(Bitmap bitmap) {
    applyTone(bitmap, 1.4f, 1.1f, 1.05f, .9f, -25);
  }

  private static void applyStep29(Bitmap bitmap) {
    // Swaps the red and blue channels and keeps green.
    applyMatrix(bitmap, new ColorMatrix(new float[]{
        0, 0, 1, 0, 0,
        0, 1, 0, 0, 0,
        1, 0, 0, 0, 0,
        0, 0, 0, 1, 0}));
  }

  private static void applyStep28(Bitmap bitmap) {
    applyTone(bitmap, 1f, 1.1f, .8f, 1.25f, 0);
  }

  private static void applyStep27(Bitmap bitmap) {
    applyTone(bitmap, .7f, .85f, .95f, 1.15f, 20);
  }

  private static void applyStep26(Bitmap bitmap) {
    applyTone(bitmap, 1.1f, 1.2f, 1.05f, .7f, 5);
  }

  private static void applyStep25(Bitmap bitmap) {
    applyTone(bitmap, .7f, .9f, .9f, .9f, 40);
  }

  private static void applyStep24(Bitmap bitmap) {
    // Saturation 0 makes the image gray before the 1.4 scale and the -50 offset.
    applyTone(bitmap, 0, 1.4f, 1.4f, 1.4f, -50);
  }

  private static void applyStep23(Bitmap bitmap) {
    applyTone(bitmap, 1f, .7f, .7f, .7f, 38);
  }

  private static void applyStep22(Bitmap bitmap) {
    applyTone(bitmap, 1f, 1.5f, 1.5f, 1.5f, -64);
  }

  private static void applyStep21(Bitmap bitmap) {
    applyTone(bitmap, .5f, 1.1f, 1f, .75f, 15);
  }

  private static void applyStep20(Bitmap bitmap) {
    applyRotation(bitmap, 2, 90);
  }

  private static void applyStep19(Bitmap bitmap) {
    applyRotation(bitmap, 1, 45);
  }

  private static void applyStep18(Bitmap bitmap) {
    applyRotation(bitmap, 0, 60);
  }

  private static void applyStep17(Bitmap bitmap) {
    applyRotation(bitmap, 0, 30);
  }

  private static void applyStep16(Bitmap bitmap) {
    // Rotates the channels: new red comes from blue, green from red and blue from green.
    applyMatrix(bitmap, new ColorMatrix(new float[]{
        0, 0, 1, 0, 0,
        1, 0, 0, 0, 0,
        0, 1, 0, 0, 0,
        0, 0, 0, 1, 0}));
  }

  private static void applyStep15(Bitmap bitmap) {
    // Scale -1 with offset 255 inverts each channel: 200 becomes 55.
    applyTone(bitmap, 1f, -1f, -1f, -1f, 255);
  }

  private static void applyStep14(Bitmap bitmap) {
    applyTone(bitmap, 0, .8f, 1.2f, .8f, 0);
  }

  private static void applyStep13(Bitmap bitmap) {
    applyTone(bitmap, 0, 1.3f, .8f, .7f, 0);
  }

  private static void applyStep12(Bitmap bitmap) {
    applyTone(bitmap, 0, .7f, .9f, 1.3f, 0);
  }

  private static void applyStep11(Bitmap bitmap) {
    applyTone(bitmap, 1.2f, 1.1f, 1f, .9f, -10);
  }

  private static void applyStep10(Bitmap bitmap) {
    applyTone(bitmap, .8f, 1.2f, .95f, 1f, 10);
  }

  private static void applyStep9(Bitmap bitmap) {
    applyTone(bitmap, 1f, 1.15f, .85f, 1.1f, 0);
  }

  private static void applyStep8(Bitmap bitmap) {
    applyTone(bitmap, 1f, .9f, 1.15f, .9f, 0);
  }

  private static void applyStep7(Bitmap bitmap) {
    applyTone(bitmap, .8f, .8f, .8f, .9f, -20);
  }

  private static void applyStep6(Bitmap bitmap) {
    applyTone(bitmap, 1f, 1.2f, 1.2f, 1.2f, 10);
  }

  private static void applyStep5(Bitmap bitmap) {
    applyTone(bitmap, .6f, .85f, .85f, .85f, 30);
  }

  private static void applyStep4(Bitmap bitmap) {
    applyTone(bitmap, 1.6f, 1f, 1f, 1f, 0);
  }

  private static void applyStep3(Bitmap bitmap) {
    applyTone(bitmap, 1f, .85f, 1f, 1.2f, 0);
  }

  private static void applyStep2(Bitmap bitmap) {
    applyTone(bitmap, 1.1f, 1.15f, 1f, .85f, 0);
  }

  /**
   * Draws the bitmap onto itself through a colour matrix, as sepia and grayscale do.
   */
  private static void applyMatrix(Bitmap bitmap, ColorMatrix cm) {
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    new Canvas(bitmap).drawBitmap(bitmap, 0, 0, paint);
  }

  /**
   * The saturation (1 unchanged, 0 gray), then each channel scaled and the offset (0 to 255)
   * added.
   */
  private static void applyTone(Bitmap bitmap, float saturation, float red, float green, float blue,
      float offset) {
    // The saturation matrix is applied first and the per-channel scale and offset after it,
    // because postConcat appends.
    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(saturation);
    cm.postConcat(new ColorMatrix(new float[]{
        red, 0, 0, 0, offset,
        0, green, 0, 0, offset,
        0, 0, blue, 0, offset,
        0, 0, 0, 1, 0}));
    applyMatrix(bitmap, cm);
  }

  /**
   * The colours turned around the red (0), green (1) or blue (2) axis.
   */
  private static void applyRotation(Bitmap bitmap, int axis, float degrees) {
    ColorMatrix cm = new ColorMatrix();
    cm.setRotate(axis, degrees);
    applyMatrix(bitmap, cm);
  }

  /**
   * Returns the pixels as packed ARGB ints, row by row with a stride of the width; a 2000x1500
   * bitmap takes 3 million ints, about 12 MB.
   */
  private static int[] getAllPixels(Bitmap bitmap) {
    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    return pixels;
  }

  /**
   * The bitmap has to be mutable for setPixels.
   */
  private static void setAllPixels(Bitmap bitmap, int[] pixels) {
    bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
  }

  /**
   * Rounds into 0 to 255: 127.5 becomes 128, 255.4 becomes 255 and -3 becomes 0.
   */
  private static int clampChannel(float value) {
    return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
  }

  /**
   * Needs initPaints to have built sepiaPaint.
   */
  private static void applySepia(Bitmap bitmap) {
    Canvas canvas = new Canvas(bitmap);
    canvas.drawBitmap(bitmap, 0, 0, sepiaPaint);
  }
  
  private static void applyGrayscale(Bitmap bitmap) {
    Canvas canvas = new Canvas(bitmap);
    canvas.drawBitmap(bitmap, 0, 0, grayscalePaint);
  }

  /**
   * Mixes a tone curve in at strength 0 to 1. Curve 18 is a soft matte S: the mid-tones gain
   * contrast while black and white are pulled in. Other curves leave the tones as they are.
   */
  private static void applyCurve(Bitmap bitmap, int which, float strength) {
    // At strength 1, black maps to 0.06 x 255 = 15, white to 240 and 0.5 stays at 128.
    int[] lut = new int[256];
    for (int x = 0; x < 256; x++) {
      float t = x / 255f;
      float curve = which == 18 ? .06f + .88f * t * t * (3 - 2 * t) : t;
      lut[x] = clampChannel(255 * (t + (curve - t) * strength));
    }
    int[] pixels = getAllPixels(bitmap);
    for (int i = 0; i < pixels.length; i++) {
      int p = pixels[i];
      // The alpha byte passes through and each colour channel goes through the same table.
      pixels[i] = p & 0xff000000 | lut[p >> 16 & 0xff] << 16 | lut[p >> 8 & 0xff] << 8 | lut[p & 0xff];
    }
    setAllPixels(bitmap, pixels);
  }

  /**
   * Curve 18 at strength 0.1 lifts black only to about 2; it is used after tilt-shift and when the
   * tilt editor is prepared.
   */
  void applyDefaultBlur(Bitmap bitmap) {
    applyCurve(bitmap, 18, .1f);
  }

  /**
   * True until onActivityCreated finishes, which keeps showControl from notifying
   * parameterListener during setup.
   */
  private boolean initializing = true;
  LightFilterHelper lightFilter;
  /**
   * Snapshot of effectParams taken by myClickHandler before a control opens; commitParams copies
   * it back.
   */
  EffectParams pendingParams = new EffectParams();
  /**
   * When set, border clicks go here instead of re-rendering, and PreviewTask draws no border.
   */
  SelectorAdapter.SelectionCallback colorCallback = null;
  int thumbSize;
  int pendingStep = 0;
  int sourceWidth;

  /**
   * Accepts 0 to 13; the index is stored, and the control is switched at once only if the view
   * exists, otherwise onActivityCreated shows it.
   */
  public void setSelectedIndex(int i) {
    if (i < 0 || i >= 14)
      return;
    selectedIndex = i;
    if (getView() != null) {
      showControl(i);
    }
  }

  int selectedIndex = 0;
 
  TiltFragment tiltFragment;

  /**
   * Switches the main switcher to the control panel and the flipper to the child for which.
   * Children are 0 effects, 1 frames, 2 light, 3 textures, and 4 a slider panel shared by indexes
   * 4 to 12. The panel slides in from the right when the target sits right of the current child,
   * and from the left otherwise.
   */
  void showControl(int which) {
    if (!initializing && parameterListener != null) {
      parameterListener.onParameterSelected(which);
    }
    mainSwitcher.setDisplayedChild(0);
    if (autoSetButton == null) {
      autoSetButton = getView().findViewById(
          R.id.button_auto_set_parameters);
    }
    // The auto-set button is shown only on the slider panel.
    autoSetButton.setVisibility(View.INVISIBLE);
    int displayedChild = controlFlipper.getDisplayedChild();
    if (which == 0) {
      updateLabel(0);
      if (displayedChild == 0) {
        return;
      }
      controlFlipper.setInAnimation(slideInLeft);
      controlFlipper.setOutAnimation(slideOutRight);
      controlFlipper.setDisplayedChild(0);
    }
    if (which == 1) {
      updateLabel(1);
      if (displayedChild == 1) {
        return;
      }
      if (displayedChild == 0) {
        controlFlipper.setInAnimation(slideInRight);
        controlFlipper.setOutAnimation(slideOutLeft);
      } else {
        controlFlipper.setInAnimation(slideInLeft);
        controlFlipper.setOutAnimation(slideOutRight);
      }
      controlFlipper.setDisplayedChild(1);
    }
    if (which == 2) {
      updateLabel(2);
      if (displayedChild == 2) {
        return;
      }
      if (displayedChild == 3 || displayedChild == 4) {
        controlFlipper.setInAnimation(slideInLeft);
        controlFlipper.setOutAnimation(slideOutRight);
      } else {
        controlFlipper.setInAnimation(slideInRight);
        controlFlipper.setOutAnimation(slideOutLeft);
      }
      controlFlipper.setDisplayedChild(2);
    }
    if (which == 3) {
      updateLabel(3);
      if (displayedChild == 3) {
        return;
      }
      if (displayedChild == 4) {
        controlFlipper.setInAnimation(slideInLeft);
        controlFlipper.setOutAnimation(slideOutRight);
      } else {
        controlFlipper.setInAnimation(slideInRight);
        controlFlipper.setOutAnimation(slideOutLeft);
      }
      controlFlipper.setDisplayedChild(3);
    }

    // The slider panel is shared, so when it is already showing only the label and auto button
    // change.
    if (which == 4 || which == 6 || which == 7 || which == 5 || which == 8
        || which == 9 || which == 10 || which == 11 || which == 12) {
      updateLabel(which);
      autoSetButton.setVisibility(View.VISIBLE);
      if (displayedChild != 4) {
        controlFlipper.setInAnimation(slideInRight);
        controlFlipper.setOutAnimation(slideOutLeft);
        controlFlipper.setDisplayedChild(4);
      }
    }
  }

  /**
   * Routes every button of the editor. Every button except cancel snapshots the live settings
   * first, so cancel can restore them. Slider buttons set adjustmentType after showControl and
   * fall through to syncSeekBar; every other branch returns early.
   */
  public void myClickHandler(int id) {
    if (id != R.id.button_lib_cancel) {
      pendingParams.copyFrom(effectParams);
    }
    if (id == R.id.button_fx) {
      showControl(0);
      return;
    } else if (id == R.id.button_frame) {
      showControl(1);
      return;
    } else if (id == R.id.button_light) {
      showControl(2);
      return;
    } else if (id == R.id.button_texture) {
      showControl(3);
      return;
    } else if (id == R.id.button_filter_reset) {
      resetParams();
      return;
    } else if (id == R.id.button_brightness) {
      showControl(4);
      effectParams.adjustmentType = 0;
    } else if (id == R.id.button_contrast) {
      showControl(6);
      effectParams.adjustmentType = 1;
    } else if (id == R.id.button_temperature) {
      showControl(5);
      effectParams.adjustmentType = 2;
    } else if (id == R.id.button_saturation) {
      showControl(7);
      effectParams.adjustmentType = 3;
    } else if (id == R.id.button_tint) {
      showControl(8);
      effectParams.adjustmentType = 4;
    } else if (id == R.id.button_sharpen) {
      showControl(9);
      effectParams.adjustmentType = 5;
    } else if (id == R.id.button_blur) {
      showControl(10);
      effectParams.adjustmentType = 6;
    } else if (id == R.id.button_highlights) {
      showControl(11);
      effectParams.adjustmentType = 7;
    } else if (id == R.id.button_shadows) {
      showControl(12);
      effectParams.adjustmentType = 8;
    } else if (id == R.id.button_tilt_shift) {
      // Child 5 holds the tilt editor; -1 leaves the label unchanged.
      controlFlipper.setDisplayedChild(5);
      updateLabel(-1);
      final FragmentManager fm = getFragmentManager();
      // The tag lookup reuses a hidden tilt fragment instead of adding a second one.
      tiltFragment = (TiltFragment) fm.findFragmentByTag("my_tilt_fragment");
      if (tiltFragment == null) {
        tiltFragment = new TiltFragment();
        // The tilt editor gets the source with the mild curve and the blurred copy, both prepared
        // here on the calling thread.
        if (outputBitmap == null) {
          outputBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else {
          new Canvas(outputBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());
        }
        prepareBlur(getActivity());
        applyDefaultBlur(outputBitmap);
        tiltFragment.setBitmaps(outputBitmap, blurredBitmap);
        tiltFragment.setTiltParams(effectParams.tiltParams);
        // Cancel hides the editor and re-renders; apply also stores the returned TiltParams before
        // re-rendering. Both tell effectListener that the effect changed.
        tiltFragment.setTiltListener(new TiltFragment.TiltListener() {
          @Override
          public void onCancel() {
            if (effectListener != null)
              effectListener.onEffectChanged(true);
            removeTiltFragment();
            startRender();
          }

          @Override
          public void onApply(TiltParams params) {
            if (effectListener != null)
              effectListener.onEffectChanged(true);
            effectParams.tiltParams = params;
            FragmentTransaction ft = fm.beginTransaction();
            ft.hide(tiltFragment);
            ft.commit();
            startRender();
          }
        });
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.lyrebird_lib_tilt_fragment_container, tiltFragment,
            "my_tilt_fragment");
        ft.commit();
        return;
      } else {
        // On reuse, any image the editor lacks is filled in from the current outputBitmap and
        // blurredBitmap.
        if (blurredBitmap == null) {
          prepareBlur(getActivity());
        }
        if (tiltFragment.sourceImage == null) {
          tiltFragment.sourceImage = outputBitmap;
        }
        if (tiltFragment.blurredImage == null) {
          tiltFragment.blurredImage = blurredBitmap;
        }
        getFragmentManager().beginTransaction().show(tiltFragment).commit();
        return;
      }
    } else if (id == R.id.button_auto_set_parameters) {
      autoEnhance();
      return;
    } else if (id == R.id.button_lib_cancel) {
      commitParams();
      mainSwitcher.setDisplayedChild(1);
      return;
    } else if (id == R.id.button_lib_ok) {
      mainSwitcher.setDisplayedChild(1);
      return;
    } else
      return;
    // Reached only by the slider buttons, after adjustmentType has been set.
    syncSeekBar();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Matches the four values that analyzeBitmap writes.
   */
  int channelCount = 4;

  /**
   * Passed to every selector adapter.
   */
  private int maxProgress = 1000;

  /**
   * Negative indexes return "Effect"; other indexes need the buttons that updateLabel looks up.
   */
  public String getButtonText(int index) {
    if (index >= 0) {
      return controlButtons[index].getText().toString();
    } else
      return "Effect";

  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * Reused by the seek listener to measure the hint text without allocating.
   */
  Rect textBounds = new Rect();

  View autoSetButton;
  int sourceHeight;
  Bitmap blurredBitmap;
  BitmapBlurHelper blurHelper;

  /**
   * Statistics from analyzeBitmap: mean, deviation, red share and yellow-blue ratio. autoEnhance
   * reuses them while all four are positive.
   */
  float[] autoParams;
}
