/*
 * Stand-in for the obfuscated recyclerview item animator, which no registry serves. The stand-in
 * RecyclerView keeps it and animates nothing.
 */
package android.support.v7.widget;

public class ak {
}
