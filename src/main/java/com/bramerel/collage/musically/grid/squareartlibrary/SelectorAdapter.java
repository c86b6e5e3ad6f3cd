/*
 * Backs a RecyclerView row of square thumbnail images with one selected index. The index lives in
 * selection. Both setSelection and a permitted tap change it and rebind every row, so the
 * backgrounds follow. Each holder remembers the position it was last bound to, and its click uses
 * that position.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A row of thumbnails, one selected: it has the selected colour behind it, the rest the normal
 * colour. Without the pro version, a tap past lastFreeIndex only tells the SelectionCallback,
 * which asks for the purchase; any other tap selects the item and tells the ValueCallback, then
 * the SelectionCallback.
 */
public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.ThumbHolder> {

  final int[] thumbs;
  final SelectionCallback selectionCallback;
  ValueCallback valueCallback;
  final int normalColor;
  final int selectedColor;
  public int lastFreeIndex;
  final int thumbSize;
  int selection = 0;

  public SelectorAdapter(int[] thumbs, SelectionCallback selectionCallback, int normalColor,
      int selectedColor, int lastFreeIndex, int thumbSize) {
    this.thumbs = thumbs;
    this.selectionCallback = selectionCallback;
    this.normalColor = normalColor;
    this.selectedColor = selectedColor;
    this.lastFreeIndex = lastFreeIndex;
    this.thumbSize = thumbSize;
  }

  public void setValueCallback(ValueCallback valueCallback) {
    this.valueCallback = valueCallback;
  }

  /**
   * Rebinds all rows so the old and the new selected items both repaint; it calls neither
   * callback.
   */
  public void setSelection(int selection) {
    this.selection = selection;
    notifyDataSetChanged();
  }

  public int getSelection() {
    return selection;
  }

  @Override
  public int getItemCount() {
    return thumbs.length;
  }

  @Override
  public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ImageView image = new ImageView(parent.getContext());
    image.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
    // A tenth of the size on each side: a thumbSize of 100 leaves an 80 by 80 image area.
    image.setPadding(thumbSize / 10, thumbSize / 10, thumbSize / 10, thumbSize / 10);
    return new ThumbHolder(image);
  }

  @Override
  public void onBindViewHolder(ThumbHolder holder, int position) {
    holder.position = position;
    ImageView image = (ImageView) holder.itemView;
    image.setImageResource(thumbs[position]);
    // normalColor and selectedColor are colour resource ids, resolved here on each bind.
    image.setBackgroundColor(image.getContext().getResources().getColor(position == selection ? selectedColor : normalColor));
  }

  class ThumbHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    int position;

    ThumbHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      // Example: lastFreeIndex 5, no pro version, tap on 7. The selection and the ValueCallback
      // stay untouched, and only onItemClicked(7) runs. That call is also the last step of every
      // tap.
      if (EffectResources.proVersion || position <= lastFreeIndex) {
        setSelection(position);
        if (valueCallback != null) {
          valueCallback.onValueChanged(position);
        }
      }
      selectionCallback.onItemClicked(position);
    }
  }

  public interface SelectionCallback {
    void onItemClicked(int value);
  }

  public interface ValueCallback {
    void onValueChanged(int value);
  }
}
