/*
 * Plain mutable data for one drawer row; NavItemAdapter draws name and iconRes and styles the row
 * by highlighted.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One row of the sticker drawer.
 */
public class NavItem {

	public String name;
	public int iconRes;
	public int id;
	public boolean highlighted = false;

	public NavItem(String name, int iconRes, int id) {
		this.name = name;
		this.iconRes = iconRes;
		this.id = id;
	}
}
