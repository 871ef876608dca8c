/*
 * Exposes the pie chart to JavaScript as open, close, hide and show calls, and keeps each open
 * PieChart in a map under its id. open replaces any chart with the same id and builds a new one
 * from the call's parameters, the screen density and the screen width. It then inserts the chart
 * into the current window at the fixedOn target. close removes the chart from the window and the
 * map, while hide and show only change its visibility. Calls that name an id with no chart do
 * nothing, and onClean empties the map.
 */
package com.uzmap.pkg.uzmodules.uzPieChar;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

public class UzPieChart extends UZModule {
	
	private int js_id;
	private int js_id_closed;

	private float density;
	private Map<Integer,PieChart> map=new HashMap<Integer,PieChart>();
	public UzPieChart(UZWebView webView) {
		super(webView);
	}

	public void jsmethod_open(final UZModuleContext moduleContext){
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		density = metric.density;
	
		//如果有设置id就用设置值
		if(!moduleContext.isNull("id")){
			// Without an id, the counter goes one past the last id used, whether given or
			// generated: after an open with id 5, an open without an id gets 6.
			js_id = moduleContext.optInt("id");
		}else{
			js_id++;
		}
		//先判断是否有在map中添加过id，如果有，就删除并传说相应的view
		PieChart pieChart = map.get(js_id);
		if(pieChart!=null){
			removeViewFromCurWindow(pieChart);
			map.remove(pieChart);
		}
		pieChart = new PieChart(mContext, moduleContext,js_id,density,metric.widthPixels);//将js传递的参数转到pieChart中去
		//将view添加以打开
		map.put(js_id, pieChart);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		String fixedOn = moduleContext.optString("fixedOn");
		insertViewToCurWindow(pieChart,param,fixedOn);
	}
	
	public void jsmethod_close(final UZModuleContext moduleContext){
		System.out.println("关闭饼形图！！！");
		js_id_closed = moduleContext.optInt("id");
		PieChart pieChart = map.get(js_id_closed);
		if(pieChart !=null){
			removeViewFromCurWindow(pieChart);
			map.remove(js_id_closed);
		}
		
	}
	public void jsmethod_hide(UZModuleContext moduleContext){
		js_id_closed = moduleContext.optInt("id");
		PieChart pieChart = map.get(js_id_closed);
		if(pieChart != null){
			pieChart.setVisibility(View.GONE);
		}
	}
	public void jsmethod_show(UZModuleContext moduleContext){
		js_id_closed = moduleContext.optInt("id");
		PieChart pieChart = map.get(js_id_closed);
		if(pieChart != null){
			pieChart.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onClean() {
		super.onClean();
		map.clear();
	}
}
