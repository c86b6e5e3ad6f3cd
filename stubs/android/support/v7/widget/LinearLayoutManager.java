/*
 * Stand-in for the support library's LinearLayoutManager under the names the app calls (the real
 * recyclerview-v7 has no b(int)). It only holds the orientation the stand-in RecyclerView lays its
 * items out in.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

  public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

  int orientation = LinearLayout.VERTICAL;

  public LinearLayoutManager(Context context) {
  }

  /** setOrientation */
  public void b(int orientation) {
    this.orientation = orientation;
  }
}
