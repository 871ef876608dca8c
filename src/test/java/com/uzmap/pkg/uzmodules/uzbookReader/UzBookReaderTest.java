/*
 * Runs the uzBookReader module through Host: open, setValue and close are called as a page would
 * call them, and page turns are horizontal drags. The page the reader shows is checked by
 * comparing its CurlView's right-page texture with a bitmap that a fresh BookPageFactory draws
 * with the same params. Background colours are read from window pixels, and warnings are counted
 * with ShadowToast.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.uzmap.pkg.uzcore.Host;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzBookReaderTest {

	private static final String BOOK = "example/widget/book/lighthouse.txt";

	private final Host host = new Host();
	private final List<JSONObject> results = new ArrayList<>();
	private CurlView curlView;

	@Before
	public void setUp() throws Exception {
		host.start();
	}

	private void open(String params) throws Exception {
		host.call("uzBookReader", "open", new JSONObject(params), results::add);
		host.idle();
		// The reader's view is the window's first child, and the CurlView is that view's first
		// child; each open takes curlView afresh.
		curlView = (CurlView) ((CurlActivity) host.window.getChildAt(0)).getChildAt(0);
	}

	private static UZModuleContext params(String params) throws Exception {
		return new UZModuleContext(new JSONObject(params), json -> { });
	}

	/** Page index of a book as a fresh factory lays it out with the given params on #FFFFF0. */
	private BookPageFactory factory(File book, int index, String params) throws Exception {
		BookPageFactory factory = new BookPageFactory(720, 1280, host.activity, params(params));
		// The background the reader shows when bg is not given or cannot be loaded, as the tests
		// below check.
		factory.setBgColor(0xFFFFFFF0);
		factory.openbook(book);
		// Turns forward index times, starting from the first page.
		for (int i = 0; i < index; i++) {
			factory.nextPage();
		}
		return factory;
	}

	private boolean shows(BookPageFactory factory, boolean relayout) {
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		factory.onDraw(new Canvas(bitmap), relayout);
		// sameAs needs the same size, config and every pixel, so any change in layout, font or
		// colour makes it fail.
		return curlView.mPageRight.texture.sameAs(bitmap);
	}

	private boolean shows(File book, int index, String params) throws Exception {
		return shows(factory(book, index, params), false);
	}

	/** The colour drawn a little inside the page's top left corner, where no text stands. */
	private int pageColour() {
		int[] centre = Host.centreOf(curlView);
		return host.draw().getPixel(centre[0] - 280, centre[1] - 455);
	}

	private void turn(boolean forward) {
		int y = Host.centreOf(curlView)[1] + 400;
		// Both drags run 400 px below the centre over Host.drag's eight moves: forward from x 650
		// to 100, backward from 100 to 650.
		host.drag(forward ? 650 : 100, y, forward ? 100 : 650, y);
		host.idle();
	}

	@Test
	public void openShowsTheFirstPageOnItsBackground() throws Exception {
		open("{filePath: 'widget://book/lighthouse.txt', bg: 'widget://image/blue.png', fixedOn: 'main'}");
		assertEquals(0xFF3498DB, pageColour());
		// The first open already shows three toasts, and the count keeps adding up across the
		// opens below.
		assertEquals(3, ShadowToast.shownToastCount());

		open("{filePath: 'widget://book/missing.txt'}");
		// The missing book's toast comes before the other three.
		assertEquals(7, ShadowToast.shownToastCount());
		open("{}");
		// Empty params bring four more toasts, as the missing book did, and after three opens the
		// window still holds one reader view.
		assertEquals(11, ShadowToast.shownToastCount());
		assertEquals(1, host.window.getChildCount());

		open("{filePath: 'widget://book/lighthouse.txt', bg: 'widget://image/missing.png'}");
		// A bg image that cannot be loaded leaves the page on the default colour.
		assertEquals(0xFFFFFFF0, pageColour());
	}

	@Test
	public void dragsTurnThePages() throws Exception {
		File book = new File(BOOK);
		open("{filePath: 'widget://book/lighthouse.txt', fontSize: 20}");
		assertTrue(shows(book, 0, "{fontSize: 20}"));
		assertEquals(0xFFFFFFF0, pageColour());
		turn(true);
		assertTrue(shows(book, 1, "{fontSize: 20}"));
		turn(true);
		// Two turns forward and then one back leave the reader on page 1.
		turn(false);
		assertTrue(shows(book, 1, "{fontSize: 20}"));
		// The first result this test gets is page_up. getPercent is static, and the helper factory
		// on the line above also stands on page 1, so both give page 1's progress.
		assertEquals("page_up", results.get(0).getString("eventType"));
		assertEquals(BookPageFactory.getPercent(), results.get(0).getString("progress"));
		turn(false);
		assertTrue(shows(book, 0, "{fontSize: 20}"));
		turn(false);
		// A backward turn on the first page keeps it shown and reports page_begin.
		assertTrue(shows(book, 0, "{fontSize: 20}"));
		assertEquals("page_begin", results.get(results.size() - 1).getString("eventType"));
	}

	@Test
	public void aTapInTheCentreReportsAClick() throws Exception {
		open("{filePath: 'widget://book/lighthouse.txt'}");
		int[] centre = Host.centreOf(curlView);
		host.tap(centre[0], centre[1]);
		host.idle();
		// Both the key order and the first page's 0.0% progress are part of the checked text.
		assertEquals("{\"eventType\":\"click\",\"progress\":\"0.0%\"}", results.get(0).toString());
	}

	@Test
	public void setValueDrawsTheShownPageAgain() throws Exception {
		open("{filePath: 'widget://book/lighthouse.txt'}");
		turn(true);
		String font = "{fontSize: 14, fontColor: '#1A237E'}";
		setValue(font);
		// Built with default params, given the font by setValue afterwards, then drawn with
		// relayout true.
		BookPageFactory expected = factory(new File(BOOK), 1, "{}");
		expected.setValue(params(font));
		assertTrue(shows(expected, true));

		File second = new File(host.activity.getFilesDir(), "second.txt");
		Files.write(second.toPath(), "A second book.\nIt is short.".getBytes(StandardCharsets.UTF_8));
		setValue("{filePath: 'fs://second.txt'}");
		assertTrue(shows(second, 0, font));
		setValue("{bg: '#FFE0E0'}");
		setValue("{bg: 'widget://image/missing.png'}");
		// Unlike open, here a bg image that cannot be loaded keeps the colour set just before it,
		// not the default.
		assertEquals(0xFFFFE0E0, pageColour());
	}

	private void setValue(String params) throws Exception {
		host.call("uzBookReader", "setValue", new JSONObject(params), results::add);
		host.idle();
	}

	@Test
	public void closeTakesTheReaderOut() throws Exception {
		open("{filePath: 'widget://book/lighthouse.txt'}");
		host.call("uzBookReader", "close", new JSONObject(), results::add);
		// close leaves the window with no child.
		assertEquals(0, host.window.getChildCount());
	}
}
