/*
 * Works on character offsets into one string that holds the whole file. layoutPage fills mLines
 * from mBegin until a page is full or the text ends, and leaves mEnd at the next page's start;
 * nextPage steps on to mEnd, and prePage walks back through paragraphs to find where the page
 * before starts. onDraw paints the lines of the last layout, so a setValue shows only when onDraw
 * is called with relayout true. percent is static and shared by every instance.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Lays a text file out in pages of the given size and draws them. Lines break at line ends and
 * at the page's width less a margin; a page holds the lines that fit its height.
 */
public class BookPageFactory {

	private static String percent = "0.0%";

	private final int mWidth;
	private final int mHeight;
	private final int mMarginWidth;
	private final int mMarginHeight;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mFontSize;
	private int mBgColor;
	private Bitmap mBgBitmap;
	private String mText = "";
	/** Where the page laid out last begins and ends in the text. */
	private int mBegin;
	private int mEnd;
	final ArrayList<String> mLines = new ArrayList<String>();
	/**
	 * nextPage clears mIsFirstPage, but mIsFirst stays set until setFirst clears it.
	 */
	private boolean mIsFirstPage;
	private boolean mIsFirst;

	public BookPageFactory(int width, int height, Context context, UZModuleContext moduleContext) {
		mWidth = width;
		mHeight = height;
		mMarginWidth = UZUtility.dipToPix(15);
		mMarginHeight = UZUtility.dipToPix(20);
		mFontSize = UZUtility.dipToPix(18);
		mPaint.setColor(UZUtility.parseCssColor("#000000"));
		setValue(moduleContext);
	}

	/** Takes fontSize (dp) and fontColor (a CSS colour) where given. */
	public void setValue(UZModuleContext moduleContext) {
		if (!moduleContext.isNull("fontSize")) {
			mFontSize = UZUtility.dipToPix(moduleContext.optInt("fontSize"));
		}
		String fontColor = moduleContext.optString("fontColor");
		if (fontColor.length() > 0) {
			mPaint.setColor(UZUtility.parseCssColor(fontColor));
		}
		// Set on every call because breakText measures with this paint, and the font size also
		// decides how many lines fit a page.
		mPaint.setTextSize(mFontSize);
	}

	public void setBgColor(int color) {
		mBgColor = color;
	}

	public void setBgBitmap(Bitmap bitmap) {
		mBgBitmap = bitmap;
	}

	/** Reads the file as UTF-8 and starts at its first page. */
	public void openbook(File file) throws IOException {
		mText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		mBegin = 0;
		layoutPage();
	}

	/** Draws the background and the page, laid out again first when relayout is true. */
	public void onDraw(Canvas canvas, boolean relayout) {
		if (relayout) {
			layoutPage();
		}
		if (mBgBitmap != null) {
			canvas.drawBitmap(mBgBitmap, 0, 0, null);
		} else {
			canvas.drawColor(mBgColor);
		}
		// The first baseline is one line height below the top margin, and each further line adds
		// one more.
		int y = mMarginHeight;
		for (String line : mLines) {
			y += lineHeight();
			canvas.drawText(line, mMarginWidth, y, mPaint);
		}
	}

	/** Lays out the next page; at the end it stays put. */
	public void nextPage() throws IOException {
		mIsFirstPage = false;
		if (mEnd < mText.length()) {
			mBegin = mEnd;
			layoutPage();
		}
	}

	/** Lays out the page before; at the start it stays put and says so. */
	public void prePage() throws IOException {
		if (mBegin <= 0) {
			mIsFirstPage = true;
			mIsFirst = true;
			return;
		}
		// The lines just before the page, each paragraph broken into lines from its start.
		ArrayList<Integer> starts = new ArrayList<Integer>();
		int to = mBegin;
		while (starts.size() < linesPerPage() && to > 0) {
			// Starting at to - 2 passes over a '\n' at to - 1, the end of the paragraph before, so
			// from is that paragraph's start; with to at 1 the search starts at -1, finds nothing,
			// and from is 0.
			int from = mText.lastIndexOf('\n', to - 2) + 1;
			ArrayList<Integer> paragraph = new ArrayList<Integer>();
			// Breaks the paragraph from its start exactly as layoutPage does, so these are starts
			// that a forward layout would reach.
			for (int pos = from; pos < to; pos = nextLine(lineEnd(pos))) {
				paragraph.add(pos);
			}
			starts.addAll(0, paragraph);
			to = from;
		}
		// Keeps the last page's worth: with 20 lines per page and 27 starts gathered it takes
		// starts.get(7); fewer than 20 starts means the text's start, index 0.
		mBegin = starts.get(Math.max(0, starts.size() - linesPerPage()));
		layoutPage();
	}

	public boolean isfirstPage() {
		return mIsFirstPage;
	}

	public boolean isFirst() {
		return mIsFirst;
	}

	public void setFirst(boolean first) {
		mIsFirst = first;
	}

	/** Where the page laid out last begins, as a percent of the text, e.g. "33.33%". */
	public static String getPercent() {
		return percent;
	}

	private void layoutPage() {
		mLines.clear();
		mEnd = mBegin;
		while (mLines.size() < linesPerPage() && mEnd < mText.length()) {
			int end = lineEnd(mEnd);
			mLines.add(mText.substring(mEnd, end));
			mEnd = nextLine(end);
		}
		// Truncates to two places: mBegin 500 of 2000 gives 2500, then 25.0, shown as "25.0%".
		percent = (int) (mBegin / (float) mText.length() * 10000) / 100f + "%";
	}

	private int lineHeight() {
		return mFontSize * 3 / 2;
	}

	private int linesPerPage() {
		// E.g. a 1920 px page with 60 px margins and 54 px text (lines of 81 px) holds (1920 -
		// 120) / 81 = 22 lines.
		return (mHeight - 2 * mMarginHeight) / lineHeight();
	}

	/** Where the line that begins at start ends: at the line end, or where the width is full. */
	private int lineEnd(int start) {
		int paragraphEnd = mText.indexOf('\n', start);
		if (paragraphEnd < 0) {
			paragraphEnd = mText.length();
		}
		// An empty line ends where it starts, and nextLine then steps over its '\n'.
		if (paragraphEnd == start) {
			return start;
		}
		// breakText counts the characters that fit; the minimum of 1 keeps lines advancing when a
		// single character is wider than the page.
		return start + Math.max(1, mPaint.breakText(mText, start, paragraphEnd, true,
				mWidth - 2 * mMarginWidth, null));
	}

	private int nextLine(int end) {
		// Only a line that ended at a '\n' skips it; after a width break the next line goes on at
		// the next character.
		return end < mText.length() && mText.charAt(end) == '\n' ? end + 1 : end;
	}
}
