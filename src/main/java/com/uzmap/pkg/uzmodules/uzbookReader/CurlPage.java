/*
 * Holds one bitmap, and CurlView swaps these holders among its left, right and curl slots; texture
 * stays null until setTexture first runs.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import android.graphics.Bitmap;

/**
 * One page of the CurlView: the picture it shows.
 */
public class CurlPage {

	public static final int SIDE_BOTH = 3;

	Bitmap texture;

	/**
	 * Keeps a copy, since the caller draws every page into one bitmap. Both sides of a page show the
	 * same picture.
	 */
	public void setTexture(Bitmap bitmap, int side) {
		texture = bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
