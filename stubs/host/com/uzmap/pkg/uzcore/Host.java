// Stands in for the module engine's host program: not the engine's code. Run as
// mvn -q test -Dtest=Host -Dcalls=example/<file>.json [-Dwidget=<folder>]
// It makes one window, runs the calls file's entries in order (module calls, taps and drags in
// window pixels), lets about a second of frames pass after each (the window is drawn when it
// changed), draws the window into target/<calls file name>.png and cleans the modules up.
// The tests make their windows and call the modules through it too.
package com.uzmap.pkg.uzcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	public Activity activity;
	public RelativeLayout window;
	private UZWebView webView;
	private View decor;
	private Bitmap picture;
	private JSONArray classes;
	private final Map<String, UZModule> modules = new LinkedHashMap<>();

	@Test
	public void run() throws Exception {
		String calls = System.getProperty("calls");
		start();
		JSONArray entries = new JSONArray(read(calls));
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			JSONArray at = entry.has("tap") ? entry.getJSONArray("tap") : entry.optJSONArray("drag");
			if (entry.has("tap")) {
				tap(at.getInt(0), at.getInt(1));
			} else if (at != null) {
				drag(at.getInt(0), at.getInt(1), at.getInt(2), at.getInt(3));
			} else {
				final String name = entry.getString("module") + "." + entry.getString("method");
				JSONObject params = entry.optJSONObject("params");
				call(entry.getString("module"), entry.getString("method"),
						params == null ? new JSONObject() : params,
						json -> System.out.println(name + " -> " + json));
			}
			idle();
		}
		String name = new File(calls).getName().replaceAll("\\.json$", "");
		try (OutputStream out = new FileOutputStream("target/" + name + ".png")) {
			draw().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		clean();
	}

	/** Makes the window that modules insert their views into. */
	public void start() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		window = new RelativeLayout(activity);
		activity.setContentView(window);
		decor = activity.getWindow().getDecorView();
		String widget = new File(System.getProperty("widget", "example/widget")).getAbsolutePath();
		webView = new UZWebView(activity, window, new UZWidgetInfo(widget));
		classes = new JSONArray(read("module.json"));
		idle();
		picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
	}

	/** The module of that name in module.json, made on first use with the window. */
	public UZModule module(String name) throws Exception {
		UZModule module = modules.get(name);
		for (int i = 0; module == null && i < classes.length(); i++) {
			if (classes.getJSONObject(i).getString("name").equals(name)) {
				module = (UZModule) Class.forName(classes.getJSONObject(i).getString("class"))
						.getConstructor(UZWebView.class).newInstance(webView);
				modules.put(name, module);
			}
		}
		if (module == null) {
			throw new IllegalArgumentException("no module " + name + " in module.json");
		}
		return module;
	}

	/** What a page's <module>.<method>(params, callback) does. */
	public void call(String name, String method, JSONObject params, Consumer<JSONObject> callback)
			throws Exception {
		UZModule module = module(name);
		module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
				.invoke(module, new UZModuleContext(params, callback));
	}

	public void tap(int x, int y) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, x, y);
		send(down, MotionEvent.ACTION_UP, x, y);
	}

	/** Where the view's centre is in window pixels. */
	public static int[] centreOf(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
	}

	/** DOWN, eight MOVEs a frame apart, UP. */
	public void drag(int x1, int y1, int x2, int y2) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int s = 1; s <= 8; s++) {
			frame();
			send(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 8, y1 + (y2 - y1) * s / 8);
		}
		send(down, MotionEvent.ACTION_UP, x2, y2);
	}

	private void send(long down, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		decor.dispatchTouchEvent(event);
		event.recycle();
	}

	/** About a second of frames. */
	public void idle() {
		for (int i = 0; i < 60; i++) {
			frame();
		}
	}

	/** 16 ms pass, then the window is drawn if it changed, as a screen's frame would draw it. */
	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		if (picture != null && decor.isDirty()) {
			drawFrame();
		}
	}

	/** A frame's drawing time, which view animations read, is the time of that frame. */
	private void drawFrame() {
		Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
		ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		decor.draw(new Canvas(picture));
	}

	/** The whole window drawn now. */
	public Bitmap draw() {
		picture.eraseColor(0);
		drawFrame();
		return picture;
	}

	/** What the engine does when the window goes away. */
	public void clean() throws Exception {
		Method onClean = UZModule.class.getDeclaredMethod("onClean");
		onClean.setAccessible(true);
		for (UZModule module : modules.values()) {
			onClean.invoke(module);
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
	}
}
