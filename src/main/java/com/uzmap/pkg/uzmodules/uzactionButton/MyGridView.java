/*
 * Builds one pager page as a three-column grid over its share of the items, each a JSON object
 * with img and title. The inner adapter makes a fresh cell on every getView and never reuses
 * convertView, while the icons array keeps decoded images across layouts. A tap turns the cell's
 * position into an index over all pages through the shared Constans.viewPager, and reports it
 * through the module context passed in, one result per tap.
 */
package com.uzmap.pkg.uzmodules.uzactionButton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of up to six items in three columns, each its img above its title. A tap reports the
 * item's place in the whole items array: the pager's page times 6, plus the cell's position.
 */
public class MyGridView extends GridView {

	private JSONArray items;
	private UZWidgetInfo widgetInfo;
	/** Each item's img, decoded on its first getView: the grid asks for its cells on every layout. */
	private Bitmap[] icons;

	public MyGridView(Context context, JSONArray items, UZWidgetInfo widgetInfo,
			final UZModuleContext moduleContext) {
		super(context);
		this.items = items;
		this.widgetInfo = widgetInfo;
		// One slot per item, so a cell's position indexes both items and icons.
		icons = new Bitmap[items.length()];
		setNumColumns(3);
		setGravity(Gravity.CENTER);
		setAdapter(new ItemAdapter());
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject ret = new JSONObject();
				try {
					// Counts every earlier page as full: the fifth cell (position 4) on page 1
					// reports 1 * 6 + 4 = 10.
					ret.put("index", Constans.viewPager.getCurrentItem() * 6 + position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				moduleContext.success(ret, false);
			}
		});
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {
			return items.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject item = items.optJSONObject(position);
			Context context = parent.getContext();
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER);
			// A 36 dp square: at density 2 that is 72 px.
			int iconSize = (int) (36 * Constans.density);
			ImageView icon = new ImageView(context);
			// A null slot means the image was not yet read or the last read failed, so a failed
			// image is tried again on the next layout.
			if (icons[position] == null) {
				try {
					InputStream in = UZUtility.guessInputStream(
							UZUtility.makeRealPath(item.optString("img"), widgetInfo));
					icons[position] = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// With no bitmap the icon stays empty but still takes its square, so the title sits at
			// the same height as in the other cells.
			icon.setImageBitmap(icons[position]);
			cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
			TextView title = new TextView(context);
			title.setText(item.optString("title"));
			title.setGravity(Gravity.CENTER);
			cell.addView(title);
			return cell;
		}
	}
}
