/*
 * Drives the uzActionButton module through Host with 14 items that share one image, which makes
 * pages of 6, 6 and 2. open finds the panel as the window's first child, and its pager and dot row
 * by resource id. The checks cover the pages the pager holds, dot colours and enabled states, the
 * index a tap reports, and hide, show and close, including calls made while a closed panel is
 * still leaving.
 */
package com.uzmap.pkg.uzmodules.uzactionButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ShapeDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.uzmap.pkg.uzcore.Host;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzActionButtonTest {

	private final Host host = new Host();
	private final List<JSONObject> results = new ArrayList<>();
	private View panel;
	private ViewPager pager;
	private LinearLayout dots;

	@Before
	public void setUp() throws Exception {
		host.start();
	}

	private void open(String pageControl) throws Exception {
		JSONArray items = new JSONArray();
		for (int i = 0; i < 14; i++) {
			items.put(new JSONObject().put("img", "widget://image/red.png").put("title", "Item " + i));
		}
		host.call("uzActionButton", "open", new JSONObject("{topHeight: 800, fixedOn: 'main',"
				+ "pageControl: " + pageControl + "}").put("items", items), results::add);
		host.idle();
		panel = host.window.getChildAt(0);
		pager = (ViewPager) panel.findViewById(UZResourcesIDFinder.getResIdID("viewpager"));
		dots = (LinearLayout) panel.findViewById(UZResourcesIDFinder.getResIdID("ll_point_group"));
	}

	/** The item counts of the pages that the pager holds now. */
	private List<Integer> itemCounts() {
		List<Integer> counts = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			counts.add(((GridView) pager.getChildAt(i)).getAdapter().getCount());
		}
		// Sorted, since the order of the pager's children need not follow page order.
		Collections.sort(counts);
		return counts;
	}

	private int dotColour(int index) {
		// getCurrent picks the background drawable for the dot's present state, and that
		// drawable's paint gives its colour.
		return ((ShapeDrawable) dots.getChildAt(index).getBackground().getCurrent()).getPaint().getColor();
	}

	@Test
	public void openMakesPagesOfSixWithADotEach() throws Exception {
		open("{activeColor: '#00FF00', inactiveColor: '#0000FF'}");
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// On page 0 the pager holds pages 0 and 1.
		assertEquals(Arrays.asList(6, 6), itemCounts());
		pager.setCurrentItem(2, false);
		host.idle();
		// On page 2 it holds pages 1 and 2, and page 0 has been let go.
		assertEquals(Arrays.asList(2, 6), itemCounts());
		assertEquals(0xFF0000FF, dotColour(0));
		assertEquals(0xFF00FF00, dotColour(2));
	}

	@Test
	public void blankColoursFallBack() throws Exception {
		open("{activeColor: ' ', inactiveColor: ''}");
		// A space counts as blank too: the current dot falls back to red and the others fall back
		// to grey.
		assertEquals(0xFFFF0000, dotColour(0));
		assertEquals(0xFF888888, dotColour(1));
	}

	@Test
	public void swipeAndTapReportTheItemsIndex() throws Exception {
		open("{activeColor: '#00FF00', inactiveColor: '#0000FF'}");
		int[] centre = Host.centreOf(pager);
		// A leftward drag across the pager's middle moves it on by one page.
		host.drag(650, centre[1], 100, centre[1]);
		host.idle();
		assertEquals(1, pager.getCurrentItem());
		// The enabled dot marks the current page.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());

		GridView page = (GridView) pager.getChildAt(1);
		int[] cell = Host.centreOf(page.getChildAt(4));
		// Cell 4 of page 1 is item 1 * 6 + 4 = 10.
		host.tap(cell[0], cell[1]);
		host.idle();
		assertEquals("{\"index\":10}", results.get(0).toString());
	}

	@Test
	public void closeHideAndShow() throws Exception {
		open("{activeColor: '', inactiveColor: ''}");
		host.call("uzActionButton", "hide", new JSONObject(), results::add);
		assertEquals(View.GONE, panel.getVisibility());
		host.call("uzActionButton", "show", new JSONObject(), results::add);
		assertEquals(View.VISIBLE, panel.getVisibility());
		host.call("uzActionButton", "close", new JSONObject(), results::add);
		// Close leaves the panel in the window until host.idle() has run.
		assertEquals(1, host.window.getChildCount());
		host.idle();
		assertEquals(0, host.window.getChildCount());

		// An open or a clean while the panel still slides out leaves the new panel or none.
		open("{activeColor: '', inactiveColor: ''}");
		host.call("uzActionButton", "close", new JSONObject(), results::add);
		open("{activeColor: '', inactiveColor: ''}");
		// Checked before any idle, so the old panel is gone at once.
		assertEquals(1, host.window.getChildCount());
		assertEquals(3, pager.getAdapter().getCount());
		host.call("uzActionButton", "close", new JSONObject(), results::add);
		host.clean();
		host.idle();
		assertEquals(0, host.window.getChildCount());
	}
}
