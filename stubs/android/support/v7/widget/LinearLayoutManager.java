/*
 * Stand-in for the support library's LinearLayoutManager under the names the app calls. It only
 * holds the orientation the stand-in RecyclerView lays its items out in.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {

  public static final int HORIZONTAL = LinearLayout.HORIZONTAL;

  int orientation = LinearLayout.VERTICAL;

  public LinearLayoutManager(Context context) {
  }

  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }
}
