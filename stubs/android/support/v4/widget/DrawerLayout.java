/*
 * Stand-in for the support library's DrawerLayout under the names the app calls. A FrameLayout:
 * its first child is the content, its second the drawer, shown over the content while open.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

  private SimpleDrawerListener listener;
  private boolean open;

  public DrawerLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    getChildAt(1).setVisibility(GONE);
  }

  public void setDrawerListener(SimpleDrawerListener listener) {
    this.listener = listener;
  }

  public void openDrawer(View drawer) {
    move(drawer, true);
  }

  public void closeDrawer(View drawer) {
    move(drawer, false);
  }

  /** There is one drawer, whatever the gravity. */
  public boolean isDrawerOpen(int gravity) {
    return open;
  }

  private void move(View drawer, boolean opening) {
    if (open == opening) {
      return;
    }
    open = opening;
    drawer.setVisibility(opening ? VISIBLE : GONE);
    if (listener != null) {
      listener.onDrawerSlide(drawer, opening ? 1f : 0f);
      if (opening) {
        listener.onDrawerOpened(drawer);
      } else {
        listener.onDrawerClosed(drawer);
      }
      listener.onDrawerStateChanged(0);
    }
  }

  /** State changes, slides, opened and closed. */
  public static class SimpleDrawerListener {

    public void onDrawerStateChanged(int newState) {
    }

    public void onDrawerOpened(View drawerView) {
    }

    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    public void onDrawerClosed(View drawerView) {
    }
  }
}
