// Stands in for the module engine's window: not the engine's code. It holds the Activity and the
// RelativeLayout that modules insert their views into.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class UZWebView {

	private final Activity activity;
	private final RelativeLayout window;
	private final UZWidgetInfo widgetInfo;

	public UZWebView(Activity activity, RelativeLayout window, UZWidgetInfo widgetInfo) {
		this.activity = activity;
		this.window = window;
		this.widgetInfo = widgetInfo;
		UZUtility.appContext = activity.getApplicationContext();
	}

	public Activity getActivity() {
		return activity;
	}

	public RelativeLayout getWindow() {
		return window;
	}

	public UZWidgetInfo getWidgetInfo() {
		return widgetInfo;
	}
}
