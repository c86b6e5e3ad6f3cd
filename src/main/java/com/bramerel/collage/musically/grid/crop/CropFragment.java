/*
 * Hosts the crop screen. It inflates the crop layout and, in onStart, builds a CropImageView from
 * the bitmap given through setBitmap and centres it in the container. It then wires all fourteen
 * buttons to one click listener that forwards to myClickHandler. The eleven ratio buttons each set
 * the view's mode to their own index and restyle the button row, while OK and apply report the
 * crop bounds to the CropListener and cancel reports a cancel. setBitmap and setCropListener have
 * to be called before the fragment starts, since onStart reads the stored bitmap and the handlers
 * call the listener without a null check.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.devtjs.photo.collage.free.R;

public class CropFragment extends Fragment {

    /**
     * Both are set to null in onStart; the path is handed to CropImageView, which only reads it
     * when no bitmap was supplied.
     */
    String sourcePath;
    String sourceUri;
    CropImageView cropView;
    CropListener listener;
    Context context;
    Bitmap sourceBitmap;
    Button[] cropButtons;
    /**
     * Set in onStart; apply and cancel clicks are ignored until then.
     */
    boolean ready = false;
    Activity activity;


    /**
     * One shared listener for every button; myClickHandler tells them apart by view id.
     */
    View.OnClickListener clickListener = new CropClickListener();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        setHasOptionsMenu(true);
        // Only inflation happens here; the crop view and button wiring wait for onStart, when
        // getView() already returns this layout.
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Must be called before onStart; the bitmap goes to CropImageView with sample size 1, so crop
     * bounds come back in this bitmap's own pixels.
     */
    public void setBitmap(Bitmap b) {
        sourceBitmap = b;
    }


    public void setCropListener(CropListener l) {
        listener = l;
    }

    /**
     * Needs a listener to be set; unlike the cancel button, it does not check ready.
     */
    public void cancelCrop() {
        listener.onCancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        sourcePath = null;

        sourceUri = null;

        ready = true;
        // The crop view is sized against the full screen metrics, and its sample size is 1 because
        // the bitmap is already in memory.
        cropView = new CropImageView(context, sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, sourceBitmap, 1);

        RelativeLayout container = (RelativeLayout) getView().findViewById(R.id.crop_view_container);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Centring both ways keeps the view, which measures to the scaled image plus padding, in
        // the middle of the container.
        container.addView(cropView, params);

        // Index i of this array matches crop mode i, so highlightButton and setMode share one
        // numbering, from 0 (free crop) to 10.
        cropButtons = new Button[11];

        cropButtons[0] = (Button) getView().findViewById(R.id.button1);
        cropButtons[1] = (Button) getView().findViewById(R.id.button2);
        cropButtons[2] = (Button) getView().findViewById(R.id.button3);
        cropButtons[3] = (Button) getView().findViewById(R.id.button4);
        cropButtons[4] = (Button) getView().findViewById(R.id.button5);
        cropButtons[5] = (Button) getView().findViewById(R.id.button6);
        cropButtons[6] = (Button) getView().findViewById(R.id.button7);
        cropButtons[7] = (Button) getView().findViewById(R.id.button8);
        cropButtons[8] = (Button) getView().findViewById(R.id.button9);
        cropButtons[9] = (Button) getView().findViewById(R.id.button10);
        cropButtons[10] = (Button) getView().findViewById(R.id.button11);

        for (Button b : cropButtons) {
            b.setOnClickListener(clickListener);
        }


        getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);

        getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
        getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);

        // Start in free crop mode with the first button highlighted.
        highlightButton(0);
        cropView.setMode(0);
    }

    /**
     * Resets every ratio button to the unselected border and dimmed text, then styles only index i
     * as selected; i must be 0 to 10.
     */
    void highlightButton(int i) {
        for (int c = 0; c < cropButtons.length; c++) {
            cropButtons[c].setBackgroundResource(R.drawable.crop_border);
            cropButtons[c].setTextColor(getActivity().getResources().getColor(R.color.black_50));
        }

        cropButtons[i].setBackgroundResource(R.drawable.crop_border_selected);
        cropButtons[i].setTextColor(getActivity().getResources().getColor(R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Reports the rectangle as left, top, right, bottom in source-bitmap pixels, as computed by
     * CropImageView.
     */
    private void onApplyClicked() {
        if (ready) {
            listener.onCrop(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
        }
    }

    private void onCancelClicked() {
        if (ready) {
            listener.onCancel();
        }
    }


    /**
     * Button n sets mode n - 1 and highlights the same index; OK and apply both report the crop,
     * and any other id is ignored.
     */
    public void myClickHandler(View target) {
        int id = target.getId();
        if (id == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        } else if (id == R.id.button2) {
            cropView.setMode(1);
            highlightButton(1);
        } else if (id == R.id.button3) {
            cropView.setMode(2);
            highlightButton(2);
        } else if (id == R.id.button4) {
            cropView.setMode(3);
            highlightButton(3);
        } else if (id == R.id.button5) {
            cropView.setMode(4);
            highlightButton(4);
        } else if (id == R.id.button6) {
            cropView.setMode(5);
            highlightButton(5);
        } else if (id == R.id.button7) {
            cropView.setMode(6);
            highlightButton(6);
        } else if (id == R.id.button8) {
            cropView.setMode(7);
            highlightButton(7);
        } else if (id == R.id.button9) {
            cropView.setMode(8);
            highlightButton(8);
        } else if (id == R.id.button10) {
            cropView.setMode(9);
            highlightButton(9);
        } else if (id == R.id.button11) {
            cropView.setMode(10);
            highlightButton(10);
        } else if (id == R.id.button_ok) {
            onApplyClicked();
        } else if (id == R.id.button_apply_action) {
            onApplyClicked();
        } else if (id == R.id.button_cancel_action) {
            onCancelClicked();
        }
    }

    /**
     * Receives the outcome: onCrop with the rectangle's edges in source-image pixels, or onCancel.
     */
    public interface CropListener {
        void onCrop(int left, int top, int right, int bottom);

        void onCancel();
    }

    class CropClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            myClickHandler(view);
        }
    }

}
