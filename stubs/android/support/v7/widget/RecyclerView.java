/*
 * Stand-in for the support library's RecyclerView under the names the app calls. It scrolls
 * sideways over a LinearLayout that holds one view per adapter item, in the layout manager's
 * orientation, and binds them again when the adapter's data changes.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends HorizontalScrollView {

  private final LinearLayout items;
  private final List<ViewHolder> holders = new ArrayList<>();
  private Adapter adapter;
  private DefaultItemAnimator itemAnimator;

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    items = new LinearLayout(context);
    addView(items);
  }

  public void setLayoutManager(LinearLayoutManager layoutManager) {
    items.setOrientation(layoutManager.orientation);
  }

  public void setItemAnimator(DefaultItemAnimator animator) {
    itemAnimator = animator;
  }

  /**
   * setAdapter(null) throws here, while the support library's RecyclerView accepts null.
   */
  @SuppressWarnings("unchecked")
  public void setAdapter(Adapter adapter) {
    this.adapter = adapter;
    adapter.recyclerView = this;
    holders.clear();
    items.removeAllViews();
    bindItems();
  }

  @SuppressWarnings("unchecked")
  void bindItems() {
    while (holders.size() < adapter.getItemCount()) {
      // viewType is always 0 here, whereas the support library's RecyclerView passes the adapter's
      // getItemViewType for the position.
      ViewHolder holder = adapter.onCreateViewHolder(items, 0);
      holders.add(holder);
      items.addView(holder.itemView);
    }
    while (holders.size() > adapter.getItemCount()) {
      items.removeView(holders.remove(holders.size() - 1).itemView);
    }
    for (int position = 0; position < holders.size(); position++) {
      adapter.onBindViewHolder(holders.get(position), position);
    }
  }

  public abstract static class Adapter<VH extends ViewHolder> {

    RecyclerView recyclerView;

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public final void notifyDataSetChanged() {
      if (recyclerView != null) {
        recyclerView.bindItems();
      }
    }
  }

  public static class ViewHolder {

    public final View itemView;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }
  }
}
