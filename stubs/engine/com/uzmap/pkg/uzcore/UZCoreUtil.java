// Stands in for the module engine's core utilities: not the engine's code.
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;

public class UZCoreUtil {

	public static int pixToDip(int pix) {
		return Math.round(pix / Resources.getSystem().getDisplayMetrics().density);
	}
}
