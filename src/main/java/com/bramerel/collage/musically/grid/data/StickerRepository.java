package com.bramerel.collage.musically.grid.data;

import android.content.Context;

import com.bramerel.collage.musically.grid.stickerlibrary.NavItem;

/**
 * The downloaded sticker packs. The app has no sticker download, so it holds none, and null
 * means none to the gallery.
 */
public class StickerRepository {

	public static int[][] getStickerIds() {
		return null;
	}

	public static NavItem[] getNavItems(Context context) {
		return null;
	}
}
