/*
 * Drives the uzArcMenu module through Host the way a page would. setUp opens a three-item menu and
 * finds its ArcLayout and centre button in the window. The tests then tap window pixels, let
 * frames pass with idle, and read item positions, visibility, drawn pixels and the callback's
 * results. The last two tests build ArcMenu and ArcLayout directly and lay them out at a fixed
 * size, so their frames are checked without the window.
 */
package com.uzmap.pkg.uzmodules.uzarcMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.Host;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UzArcMenuTest {

	/**
	 * The colour sampled near the hint's corner while the hint is not turned; any other colour
	 * there counts as turned.
	 */
	private static final int HINT = 0xFF2C3E50;

	private final Host host = new Host();
	/**
	 * Every result the module's callback gets, in the order it gets them, so results.get(0) is the
	 * first.
	 */
	private final List<JSONObject> results = new ArrayList<>();
	private ArcLayout items;
	private View control;
	private int[] centre;

	/** The centre at (180, 500) dp: (360, 1000) px in the window, items spread from left to right over the top. */
	@Before
	public void setUp() throws Exception {
		host.start();
		host.call("uzArcMenu", "open", new JSONObject("{x: 180, y: 500, size: 96, radius: 300,"
				+ "startAngle: -90, wholeAngle: 180, fixedOn: 'main',"
				+ "centerImg: 'widget://image/center.png', centerImgLight: 'widget://image/center_light.png',"
				+ "items: [{img: 'widget://image/red.png'}, {img: 'widget://image/blue.png'},"
				+ "{img: 'widget://image/green.png'}]}"), results::add);
		host.idle();
		items = (ArcLayout) host.window.findViewById(UZResourcesIDFinder.getResIdID("item_layout"));
		control = host.window.findViewById(UZResourcesIDFinder.getResIdID("control_layout"));
		// Read only after idle, once layout has placed the button; every tap and pixel sample aims
		// at this point.
		centre = Host.centreOf(control);
	}

	private void assertFolded() {
		assertFalse(items.isExpanded());
		// Each item must be exactly INVISIBLE, so an item left VISIBLE or made GONE fails the
		// check.
		for (int i = 0; i < items.getChildCount(); i++) {
			assertEquals(View.INVISIBLE, items.getChildAt(i).getVisibility());
		}
	}

	/** The hint is a square: turned 45 degrees, its corner shows the window instead. */
	private boolean hintTurned() {
		// The point 44 px left of and above the centre; draw() renders the whole window afresh
		// before the pixel is read.
		return host.draw().getPixel(centre[0] - 44, centre[1] - 44) != HINT;
	}

	@Test
	public void theCentreButtonSpreadsAndFoldsTheItems() throws Exception {
		assertFolded();
		assertFalse(hintTurned());

		host.tap(centre[0], centre[1]);
		host.idle();
		assertTrue(items.isExpanded());
		assertTrue(hintTurned());
		int[] left = Host.centreOf(items.getChildAt(0));
		int[] top = Host.centreOf(items.getChildAt(1));
		// With the centre at (360, 1000), item 0 must stand at (60, 1000) and item 1 at (360,
		// 700), 300 px out to the left and straight up.
		assertEquals(centre[0] - 300, left[0]);
		assertEquals(centre[1], left[1]);
		assertEquals(centre[0], top[0]);
		assertEquals(centre[1] - 300, top[1]);
		assertEquals(View.VISIBLE, items.getChildAt(2).getVisibility());

		host.tap(centre[0], centre[1]);
		host.idle();
		assertFolded();
		assertFalse(hintTurned());
	}

	@Test
	public void aTapOnAnItemReportsItAndFolds() throws Exception {
		host.tap(centre[0], centre[1]);
		host.idle();
		int[] item = Host.centreOf(items.getChildAt(1));
		host.tap(item[0], item[1]);
		// Runs only the tasks already due on the main looper, so the result is read before idle
		// lets the fold's frames pass.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"index\":1}", results.get(0).toString());
		host.idle();
		assertFolded();
		assertFalse(hintTurned());
	}

	@Test
	public void closeTakesTheMenuOut() throws Exception {
		host.call("uzArcMenu", "close", new JSONObject(), results::add);
		// No idle comes between: right after close the window holds no view.
		assertEquals(0, host.window.getChildCount());
	}

	@Test
	public void aMenuFromALayoutTakesItems() {
		// The constructor a layout inflater calls, here given an empty attribute set.
		ArcMenu menu = new ArcMenu(host.activity, Robolectric.buildAttributeSet().build());
		// An item added with a null second argument still lands in the item_layout child.
		menu.addItem(new View(host.activity), null);
		assertEquals(1, ((ViewGroup) menu.findViewById(UZResourcesIDFinder.getResIdID("item_layout"))).getChildCount());
	}

	@Test
	public void spreadChildrenStandOnTheArc() {
		ArcLayout arc = new ArcLayout(host.activity, null);
		// The frames below fit a 60 px child centred at (300 + 200 cos a, 400 + 200 sin a), screen
		// y pointing down, with a spread from 270 to 360 degrees; before switchState every child
		// sits at (300, 400).
		arc.setArc(270, 360, 200, 60, 300, 400);
		arc.addView(new View(host.activity));
		layout(arc);
		assertEquals(new Rect(270, 370, 330, 430), frame(arc, 0));
		arc.switchState(false);
		layout(arc);
		// A single child stands at 270 degrees, the start of the span, straight above the centre
		// at (300, 200).
		assertEquals(new Rect(270, 170, 330, 230), frame(arc, 0));

		// Children added after switchState are laid out spread too, and the first child keeps its
		// place.
		arc.addView(new View(host.activity));
		arc.addView(new View(host.activity));
		layout(arc);
		assertEquals(new Rect(270, 170, 330, 230), frame(arc, 0));
		// Three children split the span into 270, 315 and 360 degrees; at 315, 300 + 141.4 and 400
		// - 141.4 round to a centre of (441, 259).
		assertEquals(new Rect(411, 229, 471, 289), frame(arc, 1));
		assertEquals(new Rect(470, 370, 530, 430), frame(arc, 2));
	}

	private static void layout(ViewGroup view) {
		// An exact 720 px square, measured and then laid out at the origin, so child frames come
		// out in the layout's own pixels.
		int spec = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY);
		view.measure(spec, spec);
		view.layout(0, 0, 720, 720);
	}

	private static Rect frame(ViewGroup view, int index) {
		View child = view.getChildAt(index);
		return new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
	}
}
