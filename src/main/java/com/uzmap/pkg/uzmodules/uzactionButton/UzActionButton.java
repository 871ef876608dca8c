/*
 * Shows a paged panel of action items as a view inserted into the current window, driven by the
 * JavaScript calls open, close, hide and show. open splits the items array into pages of six and
 * builds one MyGridView per page. It adds one indicator dot per page, hands the pages to a
 * ViewPager through MyAdapter, and then slides the panel in. The fields view, arrayList,
 * llPointGroup and previousEnabledPosition are shared by open, the page listener and the close
 * animation, so open resets them before building. close animates the panel out and removes it only
 * when that animation ends, while onClean removes it at once.
 */
package com.uzmap.pkg.uzmodules.uzactionButton;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UzActionButton extends UZModule
{
	/**
	 * Row of indicator dots, one child per page in page order; onPageSelected indexes into it by
	 * page position.
	 */
	private LinearLayout llPointGroup;
	private MyGridView myGridView;
	private View view;
	/**
	 * Pages shown by the pager, six items each except possibly the last; MyAdapter is built on
	 * this list, so clearing it and notifying the adapter empties the pager.
	 */
	private ArrayList<GridView> arrayList = new ArrayList<GridView>();
	private int windowHeight;
	private int windowWidth;
	private ViewPager viewPager;
	private MyAdapter myAdapter;
	private boolean isRemove = true;
	/**
	 * Index of the dot currently enabled; open resets it to 0 because the first dot is the one it
	 * enables.
	 */
	private int previousEnabledPosition = 0;

	public UzActionButton(UZWebView webView)
	{
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext)
	{
		// Stores this module in Constans, together with the screen size and density set below,
		// before anything is built.
		Constans.setActionButton(this);
		UZResourcesIDFinder.getResIdID("sample");
		UZUtility.makeRealPath("widget://test.jpg",getWidgetInfo());
		// A second open starts from scratch: old pages are dropped, and any panel still shown is
		// removed without animation before a new one is inflated.
		arrayList.clear();
		previousEnabledPosition = 0;
		if(view != null){
			removeViewFromCurWindow(view);
			view = null;
		}
		DisplayMetrics metric = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
		windowWidth = metric.widthPixels;
		windowHeight = metric.heightPixels;
		Constans.windowWidth = windowWidth;
		Constans.windowHeight = windowHeight;
		Constans.density = metric.density;
		JSONArray items = moduleContext.optJSONArray("items");
		JSONObject pageControlJson = moduleContext.optJSONObject("pageControl");
		// A missing colour comes back from optString as empty text, and isBlank also treats a
		// value of only spaces as missing, so both fall back to the default colour.
		String ac = pageControlJson.optString("activeColor");
		String pageactiveColor =isBlank(ac) ? "#FF0000" : ac;
		String ai = pageControlJson.optString("inactiveColor");
		String pageinactiveColor= isBlank(ai) ? "#888888" : ai;
		JSONObject item = null;
		JSONArray pageItems = null;
		int length = items.length();
		// Pages of six: the loop counts from 1, so i % 6 == 0 closes a page after every sixth item
		// and starts a new array. With 14 items, pages close at i = 6 and 12, and the 2 left over
		// form a third page in the check below. With 12 items that check adds nothing, giving 2
		// pages, and with no items no page is made.
		for (int i = 1; i <= length; i++) 
		{	
			if (i == 1) 
			{
				pageItems = new JSONArray();
			}
			item = items.optJSONObject(i - 1);
			pageItems.put(item);
			if(i % 6 == 0){
				myGridView = new MyGridView(mContext,pageItems,getWidgetInfo(),moduleContext);
				arrayList.add(myGridView);
				pageItems = new JSONArray();
			}
		}
		if (length % 6 != 0 ) 
		{
			MyGridView  myGridView=new MyGridView(mContext,pageItems,getWidgetInfo(),moduleContext);
			arrayList.add(myGridView);
		}
		int resLayoutID = UZResourcesIDFinder.getResLayoutID("mo_actionbutton_main");
		view = View.inflate(mContext,resLayoutID,null);
		int point_groupID = UZResourcesIDFinder.getResIdID("ll_point_group");
		// Both dot drawables are 5 by 5 ovals that differ only in colour; the state list built for
		// each dot picks between them.
		ShapeDrawable activeCircle = new ShapeDrawable();
		ShapeDrawable inactiveCircle = new ShapeDrawable();
		activeCircle.setBounds(0, 0, 5, 5);
		inactiveCircle.setBounds(0, 0, 5, 5);
		Shape activeOval = new OvalShape();
		activeOval.resize(5,5);
		Shape inactiveOval = new OvalShape();
		inactiveOval.resize(5,5);
		activeCircle.getPaint().setColor(UZUtility.parseCssColor(pageactiveColor));
		inactiveCircle.getPaint().setColor(UZUtility.parseCssColor(pageinactiveColor));
		activeCircle.setShape(activeOval);
		inactiveCircle.setShape(inactiveOval);
		llPointGroup = view.findViewById(point_groupID);
		
		// One 8 dp dot per page with an 8 dp gap on its left; only the first is enabled, so it
		// alone draws in the active colour at the start.
		for (int i = 0; i < arrayList.size(); i++)
		{
			View viewPoint = new View(mContext);
			LinearLayout.LayoutParams layoutParamsPoint = new LinearLayout.LayoutParams(UZUtility.dipToPix(8),UZUtility.dipToPix(8));
			layoutParamsPoint.leftMargin=UZUtility.dipToPix(8);
			if(i == 0)
				viewPoint.setEnabled(true);
			else
				viewPoint.setEnabled(false);
			viewPoint.setBackgroundDrawable(addStateDrawable(activeCircle, inactiveCircle));
			viewPoint.setLayoutParams(layoutParamsPoint);
			llPointGroup.addView(viewPoint);			
		}
		int viewpagerID = UZResourcesIDFinder.getResIdID("viewpager");
		viewPager = view.findViewById(viewpagerID);		
		Constans.viewPager = viewPager;
		myAdapter=new MyAdapter(arrayList);
		viewPager.setAdapter(myAdapter);
		// topHeight is used as a top margin in pixels; 0, which is also what a missing value reads
		// as, makes the margin equal to the panel height chosen below.
		int topHeight = moduleContext.optInt("topHeight");
		RelativeLayout.LayoutParams layoutParams = null;
		// The panel height in pixels is picked by screen width in steps: a 600 px wide screen
		// passes 540, lands in the 720 branch and gets 255, while a 1080 px screen gets 275.
		if (windowWidth <= 240) 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,200);
		}
		else if (windowWidth <= 320) 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,200);
		}
		else if (windowWidth <= 480) 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,235);
		}
		else if (windowWidth <= 540) 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,255);
		}
		else if (windowWidth <= 720) 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,255);
		}
		else 
		{
			layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,275);
		}
		if (topHeight==0) 
		{
			layoutParams.setMargins(0, layoutParams.height, 0, 0);
		}
		else
		{
			layoutParams.setMargins(0, topHeight, 0, 0);
		}
		// Starts the slide-in on the new view before it is inserted; fixedOn is passed unchanged
		// to the insert call.
		bindAnimation(true);
		String fixedOn = moduleContext.optString("fixedOn");
		insertViewToCurWindow(view, layoutParams, fixedOn);
		// The page listener is attached last, after the dots and adapter it reads exist.
		setOnPageChange();
	}
	
	/**
	 * True for null, empty or whitespace-only text: "  " gives true, while " a" stops at 'a' and
	 * gives false.
	 */
	public boolean isBlank(final CharSequence cs) 
	{
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) 
        {
            return true;
        }
        for (int i = 0; i < strLen; i++) 
        {
            if (!Character.isWhitespace(cs.charAt(i))) 
            {
                return false;
            }
        }
        return true;
    }
	
	/**
	 * 每次出现的动画
	 * @param b
	 */
	private void bindAnimation(final boolean b)
	{
		// The listener keeps the view it animates; by its end the field may hold another one.
		final View view = this.view;
		// With b true the set moves from 100 px below into place while fading from 0 to 1 over 300
		// ms; the overshoot interpolator with tension 2 carries it past its end point and back.
		// open passes true.
		AnimationSet animationSet = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,b?100:0,b?0:100);
		AlphaAnimation alphaAnimation = new AlphaAnimation(b?0:1,b ? 1:0);

		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);

		Interpolator interpolator = new OvershootInterpolator(2);
		animationSet.setDuration(300);
		animationSet.setInterpolator(interpolator);
		// Fill-after holds the last frame until clearAnimation is called; that call is posted from
		// onAnimationEnd, so it runs after the animation callback has returned.
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{	
			}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{
				view.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						view.clearAnimation();				
					}
				},0);
			}
		});
		view.startAnimation(animationSet);
	
	}
	
	/**
	 * 消失的动画
	 */
	private void bindOutAnimation(){
		// The listener keeps the view it animates: an open or a clean may replace the field first.
		final View view = this.view;
		AnimationSet animationSet = new AnimationSet(false);
		// Slides down 100 px and fades out. The view is removed only when this ends.
		TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0,100);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
	
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);

		// Accelerates, so the panel starts leaving slowly and then speeds up.
		Interpolator interpolator = new AccelerateInterpolator();
		animationSet.setDuration(300);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation) 
			{

			}

			@Override
			public void onAnimationEnd(Animation animation) 
			{
				view.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						view.clearAnimation();	
						// Places the view a full window height down before it is taken out of the
						// window.
						RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(0, windowHeight, 0, 0);
						view.setLayoutParams(layoutParams);
						//向当前window移除view
						removeViewFromCurWindow(view);
						// Pages and field are cleared only while they still belong to this view.
						if (UzActionButton.this.view == view) {
							//清除arrayList
							arrayList.clear();
							//适配器更新
							myAdapter.notifyDataSetChanged();
							UzActionButton.this.view = null;
						}
					}
				},0);
			}
		});
		view.startAnimation(animationSet);
		
	}
	
	/**
	 * Keeps exactly one dot enabled by disabling the previous page's dot and enabling the new
	 * page's dot. position % size leaves positions inside the page count unchanged, so with 3
	 * pages position 2 maps to dot 2.
	 */
	private void setOnPageChange(){
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				int newPosition =  position % arrayList.size();
				llPointGroup.getChildAt(previousEnabledPosition).setEnabled(false);  
				llPointGroup.getChildAt(newPosition).setEnabled(true);  
				previousEnabledPosition = newPosition;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		
	}

	/**
	 * 图片选择器
	 * @param enabledDrawable
	 * @param disabledDrawable
	 */
	private StateListDrawable addStateDrawable( ShapeDrawable enabledDrawable, ShapeDrawable disabledDrawable)
	{
		StateListDrawable sd = new StateListDrawable();
		// A state list uses the first entry that matches, so the enabled entry must come before
		// the empty entry, which every state matches.
		sd.addState(new int[]{android.R.attr.state_enabled}, enabledDrawable);
		sd.addState(new int[]{}, disabledDrawable);
		return sd;
	}

	@UzJavascriptMethod 
	public void jsmethod_close(UZModuleContext moduleContext)
	{
		// Nothing is removed here; bindOutAnimation removes the view when its 300 ms animation
		// ends. With no panel open this does nothing.
		if (view != null) 
		{
			bindOutAnimation();
			
		}
	}
	public static void remove(){
		
	}
	
	/**
	 * hide and show change only visibility; the view, pages and dots stay, and so does the current
	 * page.
	 */
	public void jsmethod_hide(UZModuleContext moduleContext){
		if (view!=null) {
			view.setVisibility(View.GONE);
		}
		
	}
	
	public void jsmethod_show(UZModuleContext moduleContext)
	{
		if (view!=null) {
			view.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	protected void onClean()
	{
		// Removes the panel at once, without animation, and drops the reference; arrayList is left
		// as is until the next open clears it.
		if(view != null){
			removeViewFromCurWindow(view);
			view = null;
		}
	}
	
}
