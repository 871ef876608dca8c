/*
 * open reads the centre images, the items and the numbers from the call, builds an ArcMenu with
 * one ImageView per item and inserts it full-window into the fixedOn window. close, a module clean
 * and the next open all go through removeMenu, which keeps arcMenu null whenever no menu is in the
 * window.
 */
package com.uzmap.pkg.uzmodules.uzarcMenu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens an arc menu over the whole window; a tap on an item reports its index.
 */
public class UzArcMenu extends UZModule {

	private ArcMenu arcMenu;

	public UzArcMenu(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(final UZModuleContext moduleContext) {
		// Only one menu is kept; opening again replaces it.
		removeMenu();
		Bitmap centerImg = decode(moduleContext.optString("centerImg"));
		Bitmap centerImgLight = decode(moduleContext.optString("centerImgLight"));
		// After the two bitmaps come the centre image's own width and height, then size, radius, x
		// and y from the call.
		arcMenu = new ArcMenu(mContext, moduleContext, centerImg, centerImgLight,
				centerImg.getWidth(), centerImg.getHeight(), moduleContext.optInt("size"),
				moduleContext.optInt("radius"), moduleContext.optInt("x"), moduleContext.optInt("y"));
		JSONArray items = moduleContext.optJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			ImageView item = new ImageView(mContext);
			item.setImageBitmap(decode(items.optJSONObject(i).optString("img")));
			// A final copy of i, since the click listener outlives this turn of the loop and can
			// capture only an effectively final variable.
			final int index = i;
			arcMenu.addItem(item, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					JSONObject ret = new JSONObject();
					try {
						ret.put("index", index);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					moduleContext.success(ret, false);
				}
			});
		}
		insertViewToCurWindow(arcMenu, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT),
				moduleContext.optString("fixedOn"));
	}

	@UzJavascriptMethod
	public void jsmethod_close(UZModuleContext moduleContext) {
		removeMenu();
	}

	@Override
	protected void onClean() {
		removeMenu();
	}

	private void removeMenu() {
		if (arcMenu != null) {
			removeViewFromCurWindow(arcMenu);
			// Cleared so that a second close, or a clean after a close, removes nothing.
			arcMenu = null;
		}
	}

	/** The image at path (widget://, fs:// or a plain path), or null when it cannot be read. */
	private Bitmap decode(String path) {
		try {
			InputStream in = UZUtility.guessInputStream(UZUtility.makeRealPath(path, getWidgetInfo()));
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The finally closes the stream whether decoding returns or throws.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
