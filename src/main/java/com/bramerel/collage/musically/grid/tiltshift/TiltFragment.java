/*
 * Keeps two tilt-shift parameter sets. appliedParams is the last state set or applied;
 * editedParams is the working copy that touches and type buttons change. Apply copies the edit
 * into appliedParams and hands the listener a further copy. Cancel and the back key copy
 * appliedParams back over the edit. The inner TiltView redraws from editedParams after each
 * change.
 */
package com.bramerel.collage.musically.grid.tiltshift;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.devtjs.photo.collage.free.R;

/**
 * Edits a copy of the tilt-shift parameters over the picture: a touch moves the focus, the
 * buttons choose its type, apply hands the edit on and cancel drops it.
 */
public class TiltFragment extends Fragment {

  public Bitmap sourceImage;
  public Bitmap blurredImage;
  TiltParams appliedParams = new TiltParams();
  TiltParams editedParams = new TiltParams();
  TiltListener tiltListener;
  TiltView tiltView;

  public void setBitmaps(Bitmap source, Bitmap blurred) {
    sourceImage = source;
    blurredImage = blurred;
  }

  public void setTiltParams(TiltParams params) {
    // A null gives defaults. The copy keeps the caller's object out of the edits, and the edit
    // restarts from it.
    appliedParams = params == null ? new TiltParams() : new TiltParams(params);
    editedParams = new TiltParams(appliedParams);
  }

  public void setTiltListener(TiltListener listener) {
    tiltListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_tilt, container, false);
    // tiltView exists only from here on. onBackKey and the click listener invalidate it, so they
    // need the view created.
    tiltView = new TiltView(getActivity());
    ((ViewGroup) root.findViewById(R.id.tilt_view_container)).addView(tiltView);
    View.OnClickListener clickListener = new TiltClickListener();
    for (int id : new int[]{R.id.button_tilt_none, R.id.button_tilt_radial, R.id.button_tilt_linear,
        R.id.button_tilt_cancel, R.id.button_tilt_apply}) {
      root.findViewById(id).setOnClickListener(clickListener);
    }
    return root;
  }

  /**
   * Drops the edits, back to the parameters last set or applied.
   */
  public void onBackKey() {
    editedParams = new TiltParams(appliedParams);
    tiltView.invalidate();
  }

  public interface TiltListener {
    void onCancel();

    void onApply(TiltParams params);
  }

  class TiltClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.button_tilt_none) {
        editedParams.type = TiltParams.TiltType.NONE;
      } else if (id == R.id.button_tilt_radial) {
        editedParams.type = TiltParams.TiltType.RADIAL;
      } else if (id == R.id.button_tilt_linear) {
        editedParams.type = TiltParams.TiltType.LINEAR;
      } else if (id == R.id.button_tilt_apply) {
        appliedParams = new TiltParams(editedParams);
        // The listener gets its own copy, so later edits cannot change what it was handed.
        // tiltListener must be set before apply or cancel.
        tiltListener.onApply(new TiltParams(editedParams));
      } else if (id == R.id.button_tilt_cancel) {
        editedParams = new TiltParams(appliedParams);
        tiltListener.onCancel();
      }
      tiltView.invalidate();
    }
  }

  /**
   * The picture fitted to the view, with the blur drawn over it outside the focus.
   */
  class TiltView extends View {
    final RectF imageRect = new RectF();
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    TiltView(Context context) {
      super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      if (sourceImage == null) {
        return;
      }
      // Fits the picture inside the view and centres it. Example: a view 1000 by 800 and a picture
      // 2000 by 1000 give scale min(0.5, 0.8) = 0.5, so the picture is drawn 1000 by 500 at (0,
      // 150, 1000, 650).
      float scale = Math.min(getWidth() / (float) sourceImage.getWidth(),
          getHeight() / (float) sourceImage.getHeight());
      float w = sourceImage.getWidth() * scale;
      float h = sourceImage.getHeight() * scale;
      imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
      canvas.drawBitmap(sourceImage, null, imageRect, paint);
      // The renderer then draws in picture coordinates, 0 to w and 0 to h.
      canvas.translate(imageRect.left, imageRect.top);
      TiltRenderer.draw(canvas, blurredImage, Math.round(w), Math.round(h), editedParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      // Until the first draw with a picture, imageRect is empty and the touch is ignored rather
      // than divided by a zero width.
      if (imageRect.width() > 0) {
        // The focus is a fraction of the picture, clamped to 0..1. A touch at x 250 on a rect from
        // 0 to 1000 gives 0.25; a touch left of the picture gives 0.
        editedParams.centerX = Math.max(0, Math.min(1, (event.getX() - imageRect.left) / imageRect.width()));
        editedParams.centerY = Math.max(0, Math.min(1, (event.getY() - imageRect.top) / imageRect.height()));
        invalidate();
      }
      // Claims every event, so the gesture's move events keep arriving and the focus follows the
      // finger.
      return true;
    }
  }
}
