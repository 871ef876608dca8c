// Stands in for the module engine's resource lookup: not the engine's code. Each method gives the
// app's resource id of that name, or 0 when there is none.
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzkit.UZUtility;

public class UZResourcesIDFinder {

	public static int getResIdID(String name) {
		return find(name, "id");
	}

	public static int getResLayoutID(String name) {
		return find(name, "layout");
	}

	public static int getResDrawableID(String name) {
		return find(name, "drawable");
	}

	private static int find(String name, String type) {
		return UZUtility.appContext.getResources().getIdentifier(name, type,
				UZUtility.appContext.getPackageName());
	}
}
