/*
 * Shows a plain-text book as a page-curl view. One off-screen bitmap and canvas the size of the
 * window receive each page that BookPageFactory draws, and CurlView gets that same bitmap as the
 * texture for every page. CurlView asks PageProvider for pages by index: index 1 steps the factory
 * back and index 2 steps it forward, while the curlLeft, curlRight, isFirst and setValue flags
 * record earlier requests so that extra steps keep the factory in line with the page on screen.
 * Page events and taps in the centre are sent to the module context through callBack, together
 * with the factory's percent. onCreate builds the factory and the view, so onPause and onResume
 * need it to have run, and setValue does nothing until it has.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"WrongCall", "NewApi"})
public class CurlActivity extends FrameLayout {

	// The shared page image, redrawn by the factory before each hand-over, so every texture
	// CurlView holds is this one bitmap.
	Bitmap mNextPageBitmap;
	Canvas mNextPageCanvas;
	BookPageFactory pagefactory;
	private CurlView mCurlView;
	private Matrix mMatrix;
	private Context mContext;
	private UZModuleContext mModuleContext;
	private UZWidgetInfo mWidgetInfo;
	private String filePath;
	private int mWindowWidth;
	private int mWindowHeight;
	// curlRight is set by a back request (index 1) and curlLeft by a forward request (index 2);
	// the next request in the other direction reads them to add an extra factory step.
	private boolean curlLeft = false;
	private boolean curlRight = false;
	// isFirst becomes true at the first forward request, and until then a back request reports
	// neither page_begin nor page_up; setValue goes false after setValue() has already advanced
	// the factory.
	private boolean isFirst = false;
	private boolean setValue = true;
	// Reused for every event; callBack removes both keys after sending.
	private JSONObject ret = new JSONObject();

	public CurlActivity(Context context, UZModuleContext moduleContext,
			UZWidgetInfo widgetInfo, int windowWidth, int windowHeight) {
		super(context);
		mContext = context;
		mModuleContext = moduleContext;
		mWidgetInfo = widgetInfo;
		mWindowWidth = windowWidth;
		mWindowHeight = windowHeight;
	}

	// initialize must run before the toasts below, because they read mNextPageCanvas; both this
	// layout and the curl view use software layers.
	public void onCreate() {
		super.setLayerType(LAYER_TYPE_SOFTWARE, null);
		initialize();

		mCurlView = new CurlView(mContext, mModuleContext);
		this.mCurlView.setLayerType(LAYER_TYPE_SOFTWARE, null);
		mCurlView.setPageProvider(new PageProvider());
		mCurlView.setSizeChangedObserver(new SizeChangedObserver());
		// Index 0 is served from the page that initialize already drew.
		mCurlView.setCurrentIndex(0);
		mCurlView.setBackgroundColor(0xFF202830);

		// A transparent 200dp square added after the curl view sits above its centre, so taps
		// there become "click" events while touches elsewhere reach CurlView.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UZUtility.dipToPix(200), UZUtility.dipToPix(200));
		params.gravity = Gravity.CENTER;
		View v = new View(mContext);
		v.setBackgroundColor(Color.TRANSPARENT);

		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callBack("click", BookPageFactory.getPercent());
			}
		});
		
		addView(mCurlView);
		addView(v, params);
		mCurlView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean result = false;
				if (v == mCurlView) {
					Log.v("CurlView", "ACTION =" + event.getAction());
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						Log.v("turntest", "OnTouch ACTION_DOWN");
					result = mCurlView.doTouchEvent(event);
				}
				return result;
			}
		});
		
		// Three long toasts report whether hardware acceleration is on for this layout, for the
		// curl view and for the page canvas.
		Toast.makeText(mContext,
				"CurlActivity \u662f\u5426\u542f\u7528\u4e86\u786c\u4ef6\u52a0\u901f" + isHardwareAccelerated(), Toast.LENGTH_LONG)
				.show();
		Toast.makeText(mContext,
				"CurlView \u662f\u5426\u542f\u7528\u4e86\u786c\u4ef6\u52a0\u901f" + mCurlView.isHardwareAccelerated(),
				Toast.LENGTH_LONG).show();
		Toast.makeText(mContext,
				"Canvas \u662f\u5426\u542f\u7528\u4e86\u786c\u4ef6\u52a0\u901f" + mNextPageCanvas.isHardwareAccelerated(),
				Toast.LENGTH_LONG).show();
	}

	public void onPause() {
		mCurlView.onPause();
	}

	public void onResume() {
		mCurlView.onResume();
	}

	// Creates the page bitmap at window size and sets the background: a blank bg or an unreadable
	// image gives the colour #FFFFF0, widget:/ or fs:/ gives an image, and any other value is
	// parsed as a CSS colour.
	public void initialize() {

		mNextPageBitmap = Bitmap.createBitmap(mWindowWidth, mWindowHeight,
				Bitmap.Config.ARGB_8888);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		pagefactory = new BookPageFactory(mWindowWidth, mWindowHeight,
				mContext, mModuleContext);
		String bg = mModuleContext.optString("bg");
		if (isBlank(bg)) {
			pagefactory.setBgColor(UZUtility
					.parseCssColor("#FFFFF0"));
		} else if (bg.contains("widget:/") || bg.contains("fs:/")) {
			Bitmap bit = generateBitmap(bg);
			// An image that cannot be read leaves the colour of a blank bg.
			if (bit == null) {
				pagefactory.setBgColor(UZUtility
						.parseCssColor("#FFFFF0"));
			} else {
				// The image is stretched to fill, without keeping its aspect: a 360x640 image in a
				// 720x1280 window scales by 2.0 on both axes.
				float scaleWidth = (float) mWindowWidth / bit.getWidth();
				float scaleHeight = (float) mWindowHeight / bit.getHeight();
				mMatrix = new Matrix();
				mMatrix.postScale(scaleWidth, scaleHeight);
				Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(),
						bit.getHeight(), mMatrix, false);
				pagefactory.setBgBitmap(bitmap);
			}
		} else {
			pagefactory.setBgColor(UZUtility
					.parseCssColor(bg));
		}
		try {
			filePath = mModuleContext.optString("filePath");
			UUID uuid = UUID.randomUUID();
			String file = generatePath(filePath);
			File book_file = null;
			// No filePath is a missing book.
			if (file == null) {
				throw new FileNotFoundException(filePath);
			}
			// An asset cannot be opened as a File, so it is copied to a cache file with a new
			// random name on each call.
			if (file.contains("android_asset")) {
				book_file = new File(
						mContext.getExternalCacheDir(), uuid.toString()
								+ ".txt");
				copy(UZUtility.guessInputStream(file), book_file);
			} else {
				book_file = new File(file);
			}
			pagefactory.openbook(book_file);
			// Draws the first page so that index 0 has content.
			pagefactory.onDraw(mNextPageCanvas,false);
		} catch (IOException e1) {
			e1.printStackTrace();
			Toast.makeText(mContext, "\u7535\u5b50\u4e66\u4e0d\u5b58\u5728,\u8bf7\u5c06\u300atest.txt\u300b\u653e\u5728SD\u5361\u6839\u76ee\u5f55\u4e0b", Toast.LENGTH_SHORT).show();
		}
	}

	public String generatePath(String path) {
		String applicableFilePath = UZUtility.makeRealPath(path, mWidgetInfo);
		if (!isBlank(applicableFilePath)) {
			if (applicableFilePath.contains("android_asset")) {
				return applicableFilePath;
			} else if (applicableFilePath.contains("file://")) {
				return substringAfter(applicableFilePath, "file://");
			} else {
				return applicableFilePath;
			}
		} else {
			return null;
		}
	}

	private class PageProvider implements CurlView.PageProvider {

		// Bitmap provider.

		private int[] mBitmapIds = {
				UZResourcesIDFinder.getResDrawableID("obama"),
				UZResourcesIDFinder.getResDrawableID("road_rage"),
				UZResourcesIDFinder.getResDrawableID("taipei_101"),
				UZResourcesIDFinder.getResDrawableID("world") };

		/**
		 * The count is never reached, so the view treats no page as the last; the bounds come from
		 * the factory.
		 */
		@Override
		public int getPageCount() {
			return Integer.MAX_VALUE;
		}

		/**
		 * Fits the drawable inside a 7px margin with a 3px grey frame and keeps its aspect. For
		 * 400x600 with a 100x50 drawable, the image is 380x190 and the frame spans 7..393 by
		 * 202..398.
		 */
		private Bitmap loadBitmap(int width, int height, int index) {
			Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			b.eraseColor(0xFFFFFFFF);
			Canvas c = new Canvas(b);

			Drawable d = getResources().getDrawable(mBitmapIds[index]);

			int margin = 7;
			int border = 3;
			Rect r = new Rect(margin, margin, width - margin, height - margin);

			int imageWidth = r.width() - (border * 2);
			int imageHeight = imageWidth * d.getIntrinsicHeight()
					/ d.getIntrinsicWidth();
			if (imageHeight > r.height() - (border * 2)) {
				imageHeight = r.height() - (border * 2);
				imageWidth = imageHeight * d.getIntrinsicWidth()
						/ d.getIntrinsicHeight();
			}

			r.left += ((r.width() - imageWidth) / 2) - border;
			r.right = r.left + imageWidth + border + border;
			r.top += ((r.height() - imageHeight) / 2) - border;
			r.bottom = r.top + imageHeight + border + border;

			Paint p = new Paint();
			p.setColor(0xFFC0C0C0);
			c.drawRect(r, p);
			r.left += border;
			r.right -= border;
			r.top += border;
			r.bottom -= border;

			d.setBounds(r);
			d.draw(c);

			return b;
		}

		@Override
		public void updatePage(CurlPage page, int width, int height, int index) {
			// Only indexes 0, 1 and 2 change the page; any other index leaves it untouched.
			switch (index) {
			case 0:
				page.setTexture(mNextPageBitmap, CurlPage.SIDE_BOTH);
				break;
			case 1:
				try {
					// After a forward request (curlLeft set), this case steps back twice: once
					// here with page_up, and again at the end after curlLeft is toggled off.
					curlRight = true;
					if (curlLeft) {
						pagefactory.prePage();
						callBack("page_up", BookPageFactory.getPercent());
					}
					// page_begin is reported only after some forward request, when the factory
					// says it is at the first page.
					if (pagefactory.isfirstPage() && isFirst) {
						System.out.println("\u5df2\u7ecf\u662f\u9996\u9875\u4e86");
						callBack("page_begin", BookPageFactory.getPercent());
					}
					if (pagefactory.isFirst()) {
						curlRight = false;
					}
					// With curlLeft clear after a forward request, page_up is reported unless the
					// factory is at the first page; with curlLeft set, or before any forward
					// request, curlLeft is toggled instead.
					if (!curlLeft && isFirst) {
						if (!pagefactory.isfirstPage() || !isFirst) {
							callBack("page_up", BookPageFactory.getPercent());
						}
					} else {
						curlLeft = !curlLeft;
					}
					pagefactory.prePage();
					pagefactory.onDraw(mNextPageCanvas,false);
					page.setTexture(mNextPageBitmap, CurlPage.SIDE_BOTH);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					// A preceding back request (curlRight) adds one nextPage. The regular advance
					// is skipped once after setValue(), which has already called nextPage.
					isFirst = true;
					curlLeft = true;
					pagefactory.setFirst(false);
					if (curlRight) {
						pagefactory.nextPage();
						curlRight = !curlRight;
					}
					if(setValue){
						pagefactory.nextPage();
					}
					setValue = true;
					pagefactory.onDraw(mNextPageCanvas,false);
					page.setTexture(mNextPageBitmap, CurlPage.SIDE_BOTH);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

			}
		}

	}

	/**
	 * CurlView size changed observer.
	 */
	private class SizeChangedObserver implements CurlView.SizeChangedObserver {
		/**
		 * Wider than tall shows two pages with 10% side and 5% top and bottom margins; otherwise
		 * it shows one page with 10% margins on every side.
		 */
		public void onSizeChanged(int w, int h) {
			if (w > h) {
				mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
				mCurlView.setMargins(.1f, .05f, .1f, .05f);
			} else {
				mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
				mCurlView.setMargins(.1f, .1f, .1f, .1f);
			}
		}
	}

	// Applies new options at run time and reopens the book when filePath is not blank; before
	// onCreate the factory is null and the call does nothing.
	public void setValue(UZModuleContext moduleContext) {
		if (pagefactory != null) {
			pagefactory.setValue(moduleContext);
			String bg = moduleContext.optString("bg");
			// A blank bg, or an image that cannot be read, keeps the current background; a colour
			// value clears any background image first.
			if (!isBlank(bg)) {
				if (bg.contains("widget:/") || bg.contains("fs:/")) {
					Bitmap bit = generateBitmap(bg);
					if (bit != null) {
						float scaleWidth = (float) mWindowWidth / bit.getWidth();
						float scaleHeight = (float) mWindowHeight / bit.getHeight();
						mMatrix = new Matrix();
						mMatrix.postScale(scaleWidth, scaleHeight);
						Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0,
								bit.getWidth(), bit.getHeight(), mMatrix, false);
						pagefactory.setBgBitmap(bitmap);
					}
				} else {
					pagefactory.setBgBitmap(null);
					pagefactory.setBgColor(UZUtility
							.parseCssColor(bg));
				}
			}
			try {
				String file = moduleContext.optString("filePath");
				File bookFile = null;
				if (!isBlank(file)){
					String path = generatePath(file);
					// As in initialize, an asset book is copied to the cache to be opened as a File.
					if (path.contains("android_asset")) {
						bookFile = new File(mContext.getExternalCacheDir(),
								UUID.randomUUID().toString() + ".txt");
						copy(UZUtility.guessInputStream(path), bookFile);
					} else {
						bookFile = new File(path);
					}
					pagefactory.openbook(bookFile);
				}
				// The redrawn page becomes the curl, right and left textures at once. The factory
				// then advances, and the cleared flags make the next forward request draw without
				// another step.
				pagefactory.onDraw(mNextPageCanvas,true);
				mCurlView.setCurlValue(mNextPageBitmap);
				mCurlView.setRightValue(mNextPageBitmap);
				mCurlView.setLeftValue(mNextPageBitmap);
				pagefactory.nextPage();
				curlRight = false;
				setValue = false;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
	}

	// True for null, empty or whitespace-only input: "  " is blank, " a" is not.
	public boolean isBlank(CharSequence cs) {

		int strLen;
		if (cs == null || (strLen = cs.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public boolean isEmpty(CharSequence cs) {

		return cs == null || cs.length() == 0;
	}

	// Returns the text after the first match; null or empty input comes back as it is, and a null
	// or absent separator gives "".
	public String substringAfter(String str, String separator) {
		if (isEmpty(str)) {
			return str;
		}
		if (separator == null) {
			return "";
		}
		int pos = str.indexOf(separator);
		if (pos == -1) {
			return "";
		}
		return str.substring(pos + separator.length());
	}

	// Overwrites the file in 1 KB chunks and closes the caller's stream and then the output, even
	// when reading or writing fails.
	private void copy(InputStream is, File file) throws IOException {
		OutputStream fos = null;
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			int cr;
			byte[] buf = new byte[1024];
			while ((cr = is.read(buf)) != -1) {
				fos.write(buf, 0, cr);
			}
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
	}

	public Bitmap generateBitmap(String src) {
		String realBitmapSrc = UZUtility.makeRealPath(src, mWidgetInfo);

		InputStream is = null;
		try {
			if (!isBlank(realBitmapSrc)) {
				if (realBitmapSrc.contains("android_asset")) {
					// An asset is copied into the cache under its lower-cased file name, so assets
					// with the same name share one cache file; the stream is opened before the
					// path is switched to that copy, which is then decoded.
					int p = realBitmapSrc.lastIndexOf('/');
					String bitFileName = realBitmapSrc.substring(p + 1,
							realBitmapSrc.length()).toLowerCase();
					File cacheFile = new File(
							mContext.getExternalCacheDir(), bitFileName);
					is = UZUtility.guessInputStream(realBitmapSrc);
					realBitmapSrc = cacheFile.getAbsolutePath();
					copy(is, cacheFile);
				} else if (realBitmapSrc.contains("file://")) {
					realBitmapSrc = substringAfter(realBitmapSrc, "file://");
				} else {
					realBitmapSrc = src;
				}
				is = UZUtility.guessInputStream(realBitmapSrc);
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	// True only right of the half-width, computed with integer division: for a width of 721 the
	// half is 360, so 360 gives false and 361 gives true.
	public boolean calcCornerXY(float x) {
		if (x <= mWindowWidth / 2) {
			return false;
		}
		return true;
	}

	// The finally block removes both keys even when put fails, so no value carries over into the
	// next event.
	private void callBack(String eventType, String progress) {
		try {
			ret.put("eventType", eventType);
			ret.put("progress", progress);
			mModuleContext.success(ret, false);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (ret.has("eventType")) {
				ret.remove("eventType");
			}
			if (ret.has("progress")) {
				ret.remove("progress");
			}
		}
	}
	
	public void saveProgress(){
		mContext.getSharedPreferences(filePath, Context.MODE_PRIVATE);
	}
}
