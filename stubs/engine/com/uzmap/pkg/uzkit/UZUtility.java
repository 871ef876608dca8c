// Stands in for the module engine's utilities: not the engine's code.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class UZUtility {

	private static final String ASSET = "file:///android_asset/";

	/** The app's context, set when the engine makes a window. */
	public static Context appContext;

	public static int dipToPix(int dip) {
		return Math.round(dip * Resources.getSystem().getDisplayMetrics().density);
	}

	/** A CSS hex colour: #RGB, #RRGGBB or #AARRGGBB. */
	public static int parseCssColor(String css) {
		if (css.length() == 4) {
			css = "#" + css.charAt(1) + css.charAt(1) + css.charAt(2) + css.charAt(2)
					+ css.charAt(3) + css.charAt(3);
		}
		return Color.parseColor(css);
	}

	public static String makeRealPath(String path, UZWidgetInfo widgetInfo) {
		if (path.startsWith("widget://")) {
			return "file://" + widgetInfo.folder + "/" + path.substring("widget://".length());
		}
		if (path.startsWith("fs://")) {
			return "file://" + appContext.getFilesDir().getPath() + "/" + path.substring("fs://".length());
		}
		return path;
	}

	public static InputStream guessInputStream(String path) throws IOException {
		if (path.startsWith(ASSET)) {
			return appContext.getAssets().open(path.substring(ASSET.length()));
		}
		return new FileInputStream(path.startsWith("file://") ? path.substring("file://".length()) : path);
	}
}
