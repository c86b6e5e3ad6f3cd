/*
 * Stand-in for the obfuscated support-library ContextCompat, which no registry serves.
 */
package android.support.v4.b;

import android.content.Context;

public class a_2 {

  /** getColor */
  public static int c(Context context, int colorRes) {
    return context.getResources().getColor(colorRes);
  }
}
