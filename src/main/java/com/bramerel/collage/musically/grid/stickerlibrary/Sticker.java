package com.bramerel.collage.musically.grid.stickerlibrary;

public class Sticker {

	public int resId;
	/** 1 while the sticker is picked in the gallery, else 0. */
	public int selectedCount = 0;
	/** Downloaded stickers are not decoded from resources; nothing in the app downloads. */
	public boolean downloaded = false;

	public Sticker(int resId) {
		this.resId = resId;
	}
}
