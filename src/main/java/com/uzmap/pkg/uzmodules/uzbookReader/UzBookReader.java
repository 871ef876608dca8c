/*
 * Keeps at most one CurlActivity in the window: open removes any reader, builds a new one from the
 * call, the widget info and the display's pixel size, runs its onCreate and inserts it full-window
 * into fixedOn.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Opens a page-turning book reader over the whole window.
 */
public class UzBookReader extends UZModule {

	private CurlActivity curlActivity;

	public UzBookReader(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext) {
		// Only one reader is kept; opening again replaces it.
		removeReader();
		DisplayMetrics metric = new DisplayMetrics();
		// The display's full pixel size, read before the reader is in any layout.
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		curlActivity = new CurlActivity(mContext, moduleContext, getWidgetInfo(),
				metric.widthPixels, metric.heightPixels);
		curlActivity.onCreate();
		insertViewToCurWindow(curlActivity, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
				moduleContext.optString("fixedOn"));
	}

	@UzJavascriptMethod
	public void jsmethod_setValue(UZModuleContext moduleContext) {
		if (curlActivity != null) {
			// With no reader open, the new settings are dropped and nothing is reported.
			curlActivity.setValue(moduleContext);
		}
	}

	@UzJavascriptMethod
	public void jsmethod_close(UZModuleContext moduleContext) {
		removeReader();
	}

	@Override
	protected void onClean() {
		removeReader();
	}

	private void removeReader() {
		if (curlActivity != null) {
			removeViewFromCurWindow(curlActivity);
			// Cleared so that a second close, or a clean after a close, does nothing.
			curlActivity = null;
		}
	}
}
