/*
 * Stand-in for the obfuscated support-library FragmentTransaction, which no registry serves. It
 * hands on to the framework's android.app.FragmentTransaction.
 */
package android.support.v4.a;

import android.app.FragmentTransaction;

public class s {

  private final FragmentTransaction transaction;

  s(FragmentTransaction transaction) {
    this.transaction = transaction;
  }

  /** add */
  public s a(int containerViewId, i fragment, String tag) {
    transaction.add(containerViewId, fragment, tag);
    return this;
  }

  /** hide */
  public s a(i fragment) {
    transaction.hide(fragment);
    return this;
  }

  /** remove */
  public s b(i fragment) {
    transaction.remove(fragment);
    return this;
  }

  /** show */
  public s c(i fragment) {
    transaction.show(fragment);
    return this;
  }

  /** commit */
  public int b() {
    return transaction.commit();
  }

  /** commitAllowingStateLoss */
  public int c() {
    return transaction.commitAllowingStateLoss();
  }
}
