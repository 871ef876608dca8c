// Stands in for the module engine's module base class: not the engine's code. The engine makes
// one instance per window and calls its jsmethod_<name>(UZModuleContext) methods.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

public class UZModule {

	protected Activity mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getActivity();
	}

	public UZWidgetInfo getWidgetInfo() {
		return mWebView.getWidgetInfo();
	}

	/** There is one window, so fixedOn names nothing else. */
	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn) {
		mWebView.getWindow().addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		mWebView.getWindow().removeView(view);
	}

	protected void onClean() {
	}
}
