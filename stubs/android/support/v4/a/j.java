/*
 * Stand-in for the obfuscated support-library FragmentActivity, which no registry serves: the
 * framework's Activity, with its fragment manager under the obfuscated name.
 */
package android.support.v4.a;

import android.app.Activity;

public class j extends Activity {

  public n f() {
    return new n(getFragmentManager());
  }
}
