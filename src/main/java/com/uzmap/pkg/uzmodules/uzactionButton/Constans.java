/*
 * Plain static fields, so they hold whatever the latest module to set them stored; MyGridView
 * multiplies density into its 36 dp icon size and reads viewPager on each tap.
 */
package com.uzmap.pkg.uzmodules.uzactionButton;

import android.support.v4.view.ViewPager;

/**
 * What the open module shares with its pages: the window's size and density and the pager, which
 * a page reads to tell an item's place in the whole items array.
 */
public class Constans {

	public static int windowWidth;
	public static int windowHeight;
	public static float density;
	public static ViewPager viewPager;
	private static UzActionButton actionButton;

	public static void setActionButton(UzActionButton button) {
		actionButton = button;
	}
}
