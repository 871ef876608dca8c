/*
 * Checks BookPageFactory on its own, without a window. open writes the text to a temporary UTF-8
 * file and opens it, and the tests then read mLines, the current page's lines, while nextPage and
 * prePage move through the book. getPercent is static, so it reports the position of whichever
 * factory paged last. The first test checks line breaking against a Paint with the same text size;
 * the second checks page length, progress and the two first-page flags.
 */
package com.uzmap.pkg.uzmodules.uzbookReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {

	private static BookPageFactory open(String text, int width, int height) throws Exception {
		File book = File.createTempFile("book", ".txt");
		Files.write(book.toPath(), text.getBytes(StandardCharsets.UTF_8));
		BookPageFactory factory = new BookPageFactory(width, height, RuntimeEnvironment.getApplication(),
				new UZModuleContext(new JSONObject(), json -> { }));
		factory.openbook(book);
		return factory;
	}

	@Test
	public void linesBreakAtLineEndsAndAtTheWidth() throws Exception {
		String word = "abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz";
		// The whole text fits on one 1280 px page, so mLines holds every line. The empty line
		// stays as "", and the 62-character word is too wide for one 400 px line.
		BookPageFactory factory = open("ab\n\n" + word + "\nend", 400, 1280);
		List<String> lines = factory.mLines;
		assertEquals("ab", lines.get(0));
		assertEquals("", lines.get(1));
		assertEquals("end", lines.get(lines.size() - 1));
		List<String> broken = new ArrayList<>(lines.subList(2, lines.size() - 1));
		assertTrue(broken.size() > 1);
		assertEquals(word, String.join("", broken));
		// Each line fills the width less the 15 dp margins on both sides, and no more.
		Paint paint = new Paint();
		paint.setTextSize(UZUtility.dipToPix(18));
		float width = 400 - 2 * UZUtility.dipToPix(15);
		for (int i = 0; i < broken.size() - 1; i++) {
			assertTrue(paint.measureText(broken.get(i)) <= width);
			// Greedy breaking: each line fits, and one more character from the next line would
			// overflow it.
			assertTrue(paint.measureText(broken.get(i) + broken.get(i + 1).charAt(0)) > width);
		}
	}

	@Test
	public void pagesFollowEachOtherAndStayPutAtBothEnds() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			// Lines "ab 00" to "ab 99", each 6 characters with its line end, 600 in all.
			text.append(String.format("ab %02d\n", i));
		}
		// 100 lines of 6 characters: a page that begins at line n begins at n percent.
		BookPageFactory factory = open(text.toString(), 720, 1280);
		List<String> first = new ArrayList<>(factory.mLines);
		int perPage = first.size();
		// The page is 1280 px less the 20 dp margins above and below, the lines 27 dp apart.
		assertEquals((1280 - 2 * 40) / 54, perPage);
		assertEquals("0.0%", BookPageFactory.getPercent());

		factory.nextPage();
		assertEquals(String.format("ab %02d", perPage), factory.mLines.get(0));
		assertEquals(perPage + ".0%", BookPageFactory.getPercent());
		factory.prePage();
		assertEquals(first, factory.mLines);
		// Paging back to the start sets neither flag; only a prePage made while already at the
		// start sets them.
		assertFalse(factory.isfirstPage());
		assertFalse(factory.isFirst());

		factory.prePage();
		assertEquals(first, factory.mLines);
		assertEquals("0.0%", BookPageFactory.getPercent());
		assertTrue(factory.isfirstPage());
		assertTrue(factory.isFirst());
		factory.nextPage();
		// nextPage clears isfirstPage but leaves isFirst set until setFirst(false).
		assertFalse(factory.isfirstPage());
		assertTrue(factory.isFirst());
		factory.setFirst(false);
		assertFalse(factory.isFirst());

		for (int i = 0; i < 100 / perPage; i++) {
			factory.nextPage();
		}
		List<String> last = new ArrayList<>(factory.mLines);
		assertEquals("ab 99", last.get(last.size() - 1));
		factory.nextPage();
		assertEquals(last, factory.mLines);
		factory.prePage();
		assertEquals(String.format("ab %02d", 100 / perPage * perPage - perPage), factory.mLines.get(0));
	}
}
