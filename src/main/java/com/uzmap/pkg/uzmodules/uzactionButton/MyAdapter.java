/*
 * Hands the pager prebuilt grids from the list it was given: a grid joins the container when its
 * position is needed and leaves it when the pager releases that position.
 */
package com.uzmap.pkg.uzmodules.uzactionButton;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Shows one grid page per pager position.
 */
public class MyAdapter extends PagerAdapter {

	private ArrayList<GridView> pages;

	public MyAdapter(ArrayList<GridView> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object that instantiateItem returns is the grid itself, so a page matches only
		// its own grid.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
