/*
 * Stand-in for the obfuscated support-library FragmentManager, which no registry serves. It hands
 * on to the framework's android.app.FragmentManager.
 */
package android.support.v4.a;

import android.app.FragmentManager;

public class n {

  private final FragmentManager manager;

  n(FragmentManager manager) {
    this.manager = manager;
  }

  /** beginTransaction */
  public s a() {
    return new s(manager.beginTransaction());
  }

  /** findFragmentByTag */
  public i a(String tag) {
    return (i) manager.findFragmentByTag(tag);
  }
}
