/*
 * The three CurlPage holders are created once, and turns only swap which field points at which, so
 * the left, right and curl fields always name three different holders. Touches arrive through
 * doTouchEvent, since the view does not override onTouchEvent. The provider must be set before the
 * first size change, which uses it. onDraw stretches each picture into rectangles worked out from
 * the present size and margins.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Shows a right page (the one shown), a left page (the one before it) and, while a page turns, a
 * curl page (the one being turned), drawn on a Canvas. A drag to the left turns forward: the curl
 * page takes the right page's picture and the provider fills the right page with index 2, the page
 * beneath. A drag to the right turns back, when the left page has a picture: the curl page takes
 * the left page's picture and the provider fills the left page with index 1. Lifting the finger
 * completes the turn; a started turn always completes, so the provider's count stays in step.
 */
public class CurlView extends View {

	public static final int SHOW_ONE_PAGE = 1;
	public static final int SHOW_TWO_PAGES = 2;

	private static final int CURL_NONE = 0;
	private static final int CURL_FORWARD = 1;
	private static final int CURL_BACK = 2;

	public interface PageProvider {
		int getPageCount();

		void updatePage(CurlPage page, int width, int height, int index);
	}

	public interface SizeChangedObserver {
		void onSizeChanged(int width, int height);
	}

	CurlPage mPageLeft = new CurlPage();
	CurlPage mPageRight = new CurlPage();
	CurlPage mPageCurl = new CurlPage();
	private PageProvider mPageProvider;
	private SizeChangedObserver mSizeChangedObserver;
	/**
	 * Read only for the first fill of the right page, on the first size change.
	 */
	private int mCurrentIndex;
	private int mViewMode = SHOW_ONE_PAGE;
	private final RectF mMargins = new RectF();
	private int mCurlState = CURL_NONE;
	private float mDownX;
	private float mTouchX;
	private final int mTouchSlop;
	private final int mShadowWidth;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadowPaint = new Paint();

	public CurlView(Context context, UZModuleContext moduleContext) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mShadowWidth = mTouchSlop * 2;
	}

	public void setPageProvider(PageProvider pageProvider) {
		mPageProvider = pageProvider;
	}

	public void setSizeChangedObserver(SizeChangedObserver observer) {
		mSizeChangedObserver = observer;
	}

	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
	}

	public void setViewMode(int viewMode) {
		mViewMode = viewMode;
		invalidate();
	}

	/** Each margin is a fraction of the view's width or height. */
	public void setMargins(float left, float top, float right, float bottom) {
		mMargins.set(left, top, right, bottom);
		invalidate();
	}

	public void setCurlValue(Bitmap bitmap) {
		mPageCurl.setTexture(bitmap, CurlPage.SIDE_BOTH);
		invalidate();
	}

	public void setRightValue(Bitmap bitmap) {
		mPageRight.setTexture(bitmap, CurlPage.SIDE_BOTH);
		invalidate();
	}

	public void setLeftValue(Bitmap bitmap) {
		mPageLeft.setTexture(bitmap, CurlPage.SIDE_BOTH);
		invalidate();
	}

	public void onPause() {
		finishCurl();
	}

	public void onResume() {
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first size, coming from 0 by 0, fills the right page; the observer runs before
		// rightRect, so any margins or mode it sets are already in the size the provider is given.
		if (oldw == 0 && oldh == 0) {
			if (mSizeChangedObserver != null) {
				mSizeChangedObserver.onSizeChanged(w, h);
			}
			RectF page = rightRect();
			mPageProvider.updatePage(mPageRight, (int) page.width(), (int) page.height(), mCurrentIndex);
		}
	}

	public boolean doTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			mTouchX = event.getX();
			float dx = mTouchX - mDownX;
			// At most one turn starts per gesture, once the finger is past the slop, and a
			// leftward move is forward. A back turn refused for want of a left picture leaves the
			// state at none, so later moves try again.
			if (mCurlState == CURL_NONE && Math.abs(dx) > mTouchSlop) {
				startCurl(dx < 0 ? CURL_FORWARD : CURL_BACK);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			finishCurl();
			break;
		}
		// Takes every event, so the rest of the gesture keeps coming here.
		return true;
	}

	private void startCurl(int direction) {
		if (direction == CURL_BACK && mPageLeft.texture == null) {
			return;
		}
		RectF page = rightRect();
		CurlPage turning = direction == CURL_FORWARD ? mPageRight : mPageLeft;
		// The spare holder is reused for the page that becomes visible beneath, sized to the right
		// page area for either side.
		CurlPage emptied = mPageCurl;
		mPageCurl = turning;
		if (direction == CURL_FORWARD) {
			mPageRight = emptied;
			mPageProvider.updatePage(mPageRight, (int) page.width(), (int) page.height(), 2);
		} else {
			mPageLeft = emptied;
			mPageProvider.updatePage(mPageLeft, (int) page.width(), (int) page.height(), 1);
		}
		mCurlState = direction;
	}

	/** Forward, the turned page becomes the left page; back, it becomes the right page. */
	private void finishCurl() {
		// A lift without a turn, such as a tap, changes nothing.
		if (mCurlState == CURL_NONE) {
			return;
		}
		CurlPage turned = mPageCurl;
		if (mCurlState == CURL_FORWARD) {
			// E.g. with holders A on the left, B on the right and C as the curl: a forward start
			// makes B the curl and C the right page; finishing makes B the left page and A the
			// spare curl.
			mPageCurl = mPageLeft;
			mPageLeft = turned;
		} else {
			mPageCurl = mPageRight;
			mPageRight = turned;
		}
		mCurlState = CURL_NONE;
		invalidate();
	}

	/** The area inside the margins; in two-page mode the right page takes its right half. */
	private RectF rightRect() {
		int w = getWidth();
		int h = getHeight();
		// E.g. margins of 0.1 on a 1000 px width give left 100 and right 900.
		RectF rect = new RectF(w * mMargins.left, h * mMargins.top, w - w * mMargins.right,
				h - h * mMargins.bottom);
		if (mViewMode == SHOW_TWO_PAGES) {
			rect.left = rect.centerX();
		}
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		RectF right = rightRect();
		if (mViewMode == SHOW_TWO_PAGES) {
			// The left page mirrors the right page across its left edge: a right page from 500 to
			// 900 puts the left one from 100 to 500.
			drawPage(canvas, mPageLeft, new RectF(2 * right.left - right.right, right.top,
					right.left, right.bottom));
		}
		drawPage(canvas, mPageRight, right);
		if (mCurlState == CURL_NONE) {
			return;
		}
		// The curl page covers the page area up to the finger, with a shadow at the fold.
		float fold = Math.max(right.left, Math.min(mTouchX, right.right));
		canvas.save();
		// The curl picture is drawn over the whole right area and clipped at the fold, so it is
		// cut off rather than squeezed.
		canvas.clipRect(right.left, right.top, fold, right.bottom);
		drawPage(canvas, mPageCurl, right);
		canvas.restore();
		// Shades from 0x66 black at the fold to clear over mShadowWidth pixels, and is rebuilt
		// each frame because the fold moves.
		mShadowPaint.setShader(new LinearGradient(fold, 0, fold + mShadowWidth, 0, 0x66000000,
				0x00000000, Shader.TileMode.CLAMP));
		canvas.drawRect(fold, right.top, Math.min(fold + mShadowWidth, right.right), right.bottom,
				mShadowPaint);
	}

	private void drawPage(Canvas canvas, CurlPage page, RectF rect) {
		if (page.texture != null) {
			// A null source rectangle scales the whole bitmap into rect.
			canvas.drawBitmap(page.texture, null, rect, mPaint);
		}
	}
}
