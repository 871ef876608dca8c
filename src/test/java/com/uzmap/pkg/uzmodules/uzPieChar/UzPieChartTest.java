/*
 * Drives the uzPieChart module through Host. Every call adds its results to results, so last()
 * reads the newest; the checks cover the returned JSON, the views in the window, pixel colours and
 * the chart's slice and angle sums. open(id) joins an id fragment to a fixed place and the FIVE
 * elements. Every fragment must end with a comma, since open(params, elements) pastes it in front
 * of title.
 */
package com.uzmap.pkg.uzmodules.uzPieChar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;

import com.uzmap.pkg.uzcore.Host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzPieChartTest {

	private final Host host = new Host();
	private final List<JSONObject> results = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host.start();
	}

	/** Values 1, 1, 1, 1 and 3: 51 degrees each for the first four slices, 156 for the last. */
	private static final String FIVE = "{color: '#E74C3C', value: '1'}, {color: '#3498DB', value: '1'},"
			+ "{color: '#2ECC71', value: '1'}, {color: '#F1C40F', value: '1'}, {color: '#9B59B6', value: '3'}";

	private void open(String id) throws Exception {
		open(id + "x: 180, y: 220, radius: 140,", FIVE);
	}

	private void open(String params, String elements) throws Exception {
		// org.json reads the unquoted keys and single-quoted strings in these fragments.
		host.call("uzPieChart", "open", new JSONObject("{" + params + "title: 'Spent', subTitle: '7',"
				+ "fixedOn: 'main', elements: [" + elements + "]}"), results::add);
		host.idle();
	}

	private JSONObject last() {
		return results.get(results.size() - 1);
	}

	@Test
	public void openDrawsAndReportsTheSliceAtTheBottom() throws Exception {
		open("");
		// A boundary belongs to the earlier slice, so the last slice ends at the bottom.
		assertEquals("{\"index\":\"5\",\"percent\":\"42.85%\",\"id\":1}", last().toString());

		open("");
		assertEquals(2, last().getInt("id"));
		View second = host.window.getChildAt(1);
		// Reusing id 2 replaces that chart in place: the window still has two children, and child
		// 1 is a new view.
		open("id: 2,");
		assertEquals(2, host.window.getChildCount());
		assertNotSame(second, host.window.getChildAt(1));
		open("id: 7,");
		open("");
		// An open without an id, after the explicit 7, gets 8.
		assertEquals(8, last().getInt("id"));
	}

	@Test
	public void openTakesOtherElementCountsAndTheDefaultPlace() throws Exception {
		// Missing slots are empty, and elements after the fifth are left out.
		open("x: 180, y: 220, radius: 140,", "{color: '#E74C3C', value: '1'}, {color: '#3498DB', value: '3'}");
		assertEquals("{\"index\":\"2\",\"percent\":\"75.0%\",\"id\":1}", last().toString());
		open("x: 180, y: 220, radius: 140,", FIVE + ", {color: '#000000', value: '9'}");
		// The sixth element's 9 is not in the total, so the fifth slice is still 3 of 7.
		assertEquals("{\"index\":\"5\",\"percent\":\"42.85%\",\"id\":2}", last().toString());

		// x 0, y 100 dp and a quarter of the window's width as radius: the last slice lies right of
		// the centre at (0, 200) px, below the 112 px action bar.
		open("", FIVE);
		// 100 dp is 200 px here, so the centre is at (0, 312) on screen, and (150, 282) lies 150
		// px right of it and 30 px above it.
		assertEquals(0xFF9B59B6, host.draw().getPixel(150, 112 + 170));
	}

	@Test
	public void dragAroundTheChartTurnsIt() throws Exception {
		open("");
		// A second, smaller chart lower down must not change how the first one takes touches.
		open("id: 9, x: 180, y: 560, radius: 40,", FIVE);
		// The chart turns about its centre, (360, 552) in window pixels below the 112 px action bar.
		// The drag starts inside its 280 px radius, from the bottom round to the right.
		host.drag(360, 822, 630, 560);
		// The drag runs from 270 px below the centre to 270 px right of it; the slice reported
		// then is 2, 1 of 7 or 14.28 %, and this result has no id.
		assertEquals("{\"index\":\"2\",\"percent\":\"14.28%\"}", last().toString());
		host.drag(630, 560, 360, 822);
		assertEquals("5", last().getString("index"));
	}

	@Test
	public void closeHideAndShow() throws Exception {
		open("");
		open("");
		PieChart first = (PieChart) host.window.getChildAt(0);
		host.call("uzPieChart", "hide", new JSONObject("{id: 1}"), results::add);
		assertEquals(View.GONE, first.getVisibility());
		host.call("uzPieChart", "show", new JSONObject("{id: 1}"), results::add);
		assertEquals(View.VISIBLE, first.getVisibility());
		// No chart has id 9, so closing it leaves both charts.
		host.call("uzPieChart", "close", new JSONObject("{id: 9}"), results::add);
		assertEquals(2, host.window.getChildCount());
		host.call("uzPieChart", "close", new JSONObject("{id: 1}"), results::add);
		assertEquals(1, host.window.getChildCount());
		assertNotSame(first, host.window.getChildAt(0));
	}

	@Test
	public void slicesAndTargetAngles() throws Exception {
		open("");
		PieChart chart = (PieChart) host.window.getChildAt(0);
		// The slices' degrees sum to 360: the last one takes what flooring left over.
		assertEquals(0, chart.getEventPart(51));
		// 51 still falls in slice 0, and 204, four times 51, in slice 3, so each slice keeps its
		// upper boundary; anything past 360 gives -1.
		assertEquals(1, chart.getEventPart(52));
		assertEquals(3, chart.getEventPart(204));
		assertEquals(4, chart.getEventPart(205));
		assertEquals(4, chart.getEventPart(360));
		assertEquals(-1, chart.getEventPart(361));

		// Pairs of start degree and expected target: each target is 90 minus the start, brought
		// into 1 to 360, so -180 becomes 180 and 0 becomes 360.
		int[][] targets = {{90, 360}, {30, 60}, {-30, 120}, {0, 90}, {270, 180}};
		for (int[] target : targets) {
			ReflectionHelpers.setField(chart, "startDegree", target[0]);
			assertEquals(target[1], chart.getTargetDegree());
		}
	}
}
