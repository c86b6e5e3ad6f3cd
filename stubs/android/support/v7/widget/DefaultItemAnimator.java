/*
 * Stand-in for the support library's DefaultItemAnimator. The stand-in RecyclerView keeps it and
 * animates nothing.
 */
package android.support.v7.widget;

public class DefaultItemAnimator {
}
