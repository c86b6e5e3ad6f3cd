/*
 * Stand-in for the obfuscated support-library DrawerLayout, which no registry serves. A
 * FrameLayout: its first child is the content, its second the drawer, shown over the content
 * while open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class e extends FrameLayout {

  private f listener;
  private boolean open;

  public e(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    getChildAt(1).setVisibility(GONE);
  }

  public void setDrawerListener(f listener) {
    this.listener = listener;
  }

  /** openDrawer */
  public void h(View drawer) {
    move(drawer, true);
  }

  /** closeDrawer */
  public void i(View drawer) {
    move(drawer, false);
  }

  /** isDrawerOpen: there is one drawer, whatever the gravity. */
  public boolean e(int gravity) {
    return open;
  }

  private void move(View drawer, boolean opening) {
    if (open == opening) {
      return;
    }
    open = opening;
    drawer.setVisibility(opening ? VISIBLE : GONE);
    if (listener != null) {
      listener.a(drawer, opening ? 1f : 0f);
      if (opening) {
        listener.a(drawer);
      } else {
        listener.b(drawer);
      }
      listener.a(0);
    }
  }

  /** DrawerListener: state changes, slides, opened and closed. */
  public static class f {

    public void a(int state) {
    }

    public void a(View drawerView) {
    }

    public void a(View drawerView, float slideOffset) {
    }

    public void b(View drawerView) {
    }
  }
}
