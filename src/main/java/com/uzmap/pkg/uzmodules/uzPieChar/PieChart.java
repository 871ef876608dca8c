/*
 * Draws a five-slot pie chart. The module call's parameters set its centre, radius, centre texts,
 * slice colours and values, and a drag turns the chart. init turns those parameters into values,
 * colours, percent strings and whole-degree slice sizes, and initPoints places each label at its
 * slice's middle angle. A drag runs through onTouchEvent, which turns finger movement into changes
 * of startDegree and of the label angles, picks the slice now at the bottom and asks for a redraw.
 * onDraw draws the slices from startDegree, the centre disc and texts, and reports the selected
 * slice back through the module context.
 */
package com.uzmap.pkg.uzmodules.uzPieChar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DrawAllocation")
public class PieChart extends View {
	private UZModuleContext moduleContext;
	/**
	 * Id of this chart, sent back as "id" in each report from onDraw.
	 */
	private int js_id ;
	
	/**
     * 按数值计算每一块所占的角度
     */
    private int[] getDegrees() {
        // Floors each share of 360 and adds the rounding loss to the last slot, so the sizes
        // always total 360. For example, values {1,1,1,1,3} sum to 7: the first four floor to 51
        // and the last to 154, a total of 358, so the last becomes 156. The last slot is the fifth
        // even when its value is 0, so the leftover can land on a transparent slice. If all values
        // are 0, each 0/0 share is NaN, casts to 0, and the last slot takes all 360.
        int sum = sum(values);
        int degrees[] = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            degrees[i] = (int) Math.floor(values[i] / (double)sum * 360);
        }
        
        int angleSum = sum(degrees);
        if (angleSum != 360) {
            int c = 360 - angleSum; // 相差的角度
            degrees[values.length - 1] += c;
        }
        return degrees;
    }
	
	
	
	//js传递的值
	//饼状图的圆心位置
	public static int js_x ;
	public static int js_y ;
	//饼状图的半径大小
	public static int js_radius ;
	
	/**
	 * init reads the first five elements. A slot that no element fills, or whose element lacks its
	 * color or value, stays null and counts as an empty, transparent slice.
	 */
	private String[] colorjs = new String[5];
	private String[] valuejs = new String[5];
    private String js_title ;
    private String js_amount ;
    //声明文字的长
    private int titleSize;
    private int amountSize;
    

	public static final String TAG = "PieChart";
	
	//屏幕密度
	private float density;
	

	/**
	 * Caches the centre once from the first OVAL and moves it 50 px down. getEventAbsoluteLocation
	 * adds the same shift to touch points, so the two cancel and angles are measured around the
	 * oval's middle. OVAL rebuilds in onDraw do not move the cached centre.
	 */
	protected void computeCenter() {
		if (center == null) {
			int x = (int) OVAL.left + (int) ((OVAL.right - OVAL.left) / 2);
			int y = (int) OVAL.top + (int) ((OVAL.bottom - OVAL.top) / 2)+50;
			center = new Point(x, y);
			Log.v(TAG, "中心坐标：" + center.toString());
		}
	}

	/**
	 * 获取半径
	 */
	protected int getRadius() {
		// Half the OVAL width, which init and onDraw build as two times js_radius.
		int radius = (int) ((OVAL.right - OVAL.left) / 2);
		Log.v(TAG, "半径：" + radius);
		return radius;
	}
	
	/**
	 * 获取事件点相对圆心的角度
	 */
	protected int getEventAngle(Point eventPoint, Point center) {
		// Angle of the point around the centre in view coordinates (y down), 0 to 360 clockwise
		// from the positive x axis, the direction Canvas.drawArc uses. As a side effect it stores
		// the distance in eventRadius, which the ACTION_DOWN check reads.
		int x = eventPoint.x - center.x;
		int y = eventPoint.y - center.y;
		double z = Math.hypot(Math.abs(x), Math.abs(y));

		eventRadius = (int) z;
		// For an offset of (10, 10), z is about 14.14, asin gives 45 and the last case keeps 45.
		// For (10, -10) the same 45 becomes 315. At the centre itself z is 0, sinA is NaN, the
		// cast gives 0 and the first branch returns 180.
		double sinA = Math.abs(y) / z;
		int degree = (int) (Math.asin(sinA) / 3.14f * 180);
		int realDegree;
		if (x <= 0 && y <= 0) {
			realDegree = 180 + degree;
		} else if (x >= 0 && y <= 0) {
			realDegree = 360 - degree;
		} else if (x <= 0 && y >= 0) {
			realDegree = 180 - degree;
		} else {
			realDegree = degree;
		}
		Log.v(TAG, "realDegree = " + realDegree);
		return realDegree;
	}
	
	protected int getTargetDegree() {
		// Returns how far clockwise from the first slice's start the 90° direction lies, which
		// points straight down from the centre. For example, startDegree 30 gives 60, startDegree
		// -30 becomes 330 and gives 120, and the initial 90 gives 360.
		int startAngle = startDegree;
		if (startAngle < 0) {
			startAngle += 360;
		}
		int targetDegree;
		if (startAngle < 90) {
			targetDegree = 90 - startAngle;
		} else {
			targetDegree = 450 - startAngle;
		}
		return targetDegree;
	}

	@Override
	@SuppressLint("UseValueOf")
	public boolean onTouchEvent(MotionEvent event) {
	// Gestures are ignored while the draw-in animation is marked running.
	if (animEnabled && animState == ANIMATION_STATE_RUNNING) {
	return super.onTouchEvent(event);
	}
	
	Point eventPoint = getEventAbsoluteLocation(event);
	computeCenter();
	// The angle is computed for every action because it also fills eventRadius, which the
	// ACTION_DOWN branch tests.
	int newAngle = getEventAngle(eventPoint, center);
	
	int action = event.getAction();
	
	switch (action) {
	case MotionEvent.ACTION_DOWN:
	
	lastEventPoint = eventPoint;
	// A press outside the pie returns the plain View result, which is false for a view that is not
	// clickable. Android then sends no further events of that gesture, so no drag starts.
	if (eventRadius > getRadius()) {
	Log.e(TAG, "当前位置超出了半径：" + eventRadius + ">" + getRadius());
	return super.onTouchEvent(event);
	}

	break;
	case MotionEvent.ACTION_UP:
	// onStop settles the selection and schedules a redraw; tempDegree and rotateAngle go back to 0
	// for the next drag.
	tempDegree = 0;
	onStop();
	rotateAngle = 0;
	
	
	break;
	case MotionEvent.ACTION_MOVE:				
	// rotate must run before resetPointAngle, because it sets rotateAngle, the step by which the
	// label angles are then shifted to stay on their slices.
	rotate(eventPoint, newAngle);
	// 偏移角度校正
	resetPointAngle(event.getX(), event.getY());
	
	lastEventPoint = eventPoint;
	// Each move that has a selected slice reports the slice's one-based title as "index" and its
	// percent string; unlike the report in onDraw, this one carries no "id".
	if(currentTargetIndex>=0){
		String title = titles[currentTargetIndex];
		String percent = percents[currentTargetIndex];
		
		try {
			getDegrees();
			JSONObject ret = new JSONObject();
			ret.put("index", title);
			ret.put("percent", percent);
			
			moduleContext.success(ret, false);
			System.out.println("ret = "+ret);
		} catch (JSONException e) {
			System.out.println("返回值有错误！！！！！！！");
			e.printStackTrace();
		}
	}
	break;
	default:
	break;
	}
	if (textSweepAngle > 360) {
	textSweepAngle = textSweepAngle % 360;
	}
	return true;
	}
	
	
	
	/**
	 * 手指抬起后重新计算目标块并延迟刷新
	 */
	private void onStop() {
		int targetAngle = getTargetDegree();
		currentTargetIndex = getEventPart(targetAngle);

		Log.e("zkcd", "startDegree=" + startDegree);
		postInvalidateDelayed(200);
		
	}
	
	/**
	 * 按手指滑过的角度转动饼图
	 */
	private void rotate(Point eventPoint, int newDegree) {
		
		// Turns the pie by the change in finger angle since the last event. With lastEventPoint at
		// 80° and this event at 95°, 15 is added, so startDegree 90 becomes 105. startDegree is
		// folded back by one turn at ±360, and the slice now at the bottom becomes
		// currentTargetIndex.
		int lastDegree = getEventAngle(lastEventPoint, center);
		startDegree += (newDegree - lastDegree);
		rotateAngle = newDegree - lastDegree;
		
		
		if (startDegree >= 360) {
			startDegree = startDegree - 360;
		} else if (startDegree <= (-360)) {
			startDegree = startDegree + 360;
		}
		Log.e(TAG, "当前startAngle：" + startDegree + "当前rotateAngle： " + rotateAngle);
		int targetDegree = getTargetDegree();
	    currentTargetIndex = getEventPart(targetDegree);
	    postInvalidate();
	}

	
	/**
	 * The event point in the frame of center: view coordinates moved 50 px down, as computeCenter
	 * moves the centre.
	 */
	protected Point getEventAbsoluteLocation(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY() + 50;
		Point p = new Point(x, y);
		Log.v(TAG, "事件坐标：" + p.toString());
		return p;
	}

	
	/**
	 * Integer point used for the centre and for touch locations; getPoint returns a new
	 * two-element array on each call.
	 */
	public class Point {
		public Point(int _x, int _y) {
			x = _x;
			y = _y;
		}

		public int[] getPoint() {
			return new int[] { x, y };
		}

		public int x;
		public int y;

		@Override
		public String toString() {
			return "[" + x + "," + y + "]";
		}
	}
	
	

	/**
	 * 设置显示区域
	 */
	private RectF OVAL ;
	/** 标题 */
	private String[] titles;
	public final static int ALPHA = 100;
	/**
	 * Index of the slice at the bottom point, or -1 when getEventPart finds none; rotate, onStop
	 * and onDraw set it.
	 */
	private int currentTargetIndex = -1;
	/**
	 * Distance from the centre of the last point passed to getEventAngle, in pixels.
	 */
	private int eventRadius = 0;
	/**
	 * Milliseconds the sweep in onDraw takes to reach 360; with 1, any elapsed millisecond reaches
	 * the cap.
	 */
	public static final int ANIMATION_DURATION = 1;
	public static final int ANIMATION_STATE_RUNNING = 1;
	public static final int ANIMATION_STATE_DOWN = 2;
	// 绘画工具
	private Paint paint;
	private Paint centertitlePaint;
	private Paint textPaint;
	
	
	private Paint disePaint;
	
	
	private Paint centerPaint;

	private int textSweepAngle;

	private long animStartTime;

	private Point center;
	private Point lastEventPoint;
	
	/**
	 * Canvas angle where the first slice begins. Canvas measures clockwise from the positive x
	 * axis, so the initial 90 starts it straight down.
	 */
	private int startDegree = 90;
    private int animState = ANIMATION_STATE_DOWN;
    private boolean animEnabled = false;
    
    /**
     * Whole-degree slice sizes from getDegrees, totalling 360; getEventPart and the offset methods
     * read this field.
     */
    private int[] degrees;
    
    /**
     * Percent string for each slot, reported as "percent".
     */
    private String[] percents;
    private int[] colors;//按顺序的颜色
	private int[] values;//数值
	
	private String p1_1;
	private String p2_2;
	private String p3_3;
	private String p4_4;
	private String p5_5;
	
	
	
	/**
	 * Label positions of the five slices, recomputed on each draw from allDegrees.
	 */
	private float p0x =0f;
	private float p1x =0f;
	private float p2x =0f;
	private float p3x =0f;
	private float p4x =0f;
	
	private float p0y =0f;
	private float p1y =0f;
	private float p2y =0f;
	private float p3y =0f;
	private float p4y =0f;
    
    
    // 当前转动的角度
  	private int rotateAngle = 0;
    
    
	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	/**
	 * init reads moduleContext, so it is stored first; initPoints needs the values that init
	 * fills, so it runs after.
	 */
	public PieChart(Context context, UZModuleContext moduleContext, int id, float density, int width) {
		super(context);
		this.moduleContext = moduleContext;
		js_id = id;
		this.density = density;
		this.windowWidth = width;
		init();
		initPoints();
	}

	/**
	 * Screen width in pixels; a quarter of it is the default radius.
	 */
	private int windowWidth;
    public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);//调用上面的方法
	}


    //计算字体的高
    public int calcTextHeight(Paint paint, String demoText) {		
        // Height of the text's bounding box; onDraw uses it to put the subtitle one title height
        // below the title.
        Rect r = new Rect();
        paint.getTextBounds(demoText, 0, demoText.length(), r);
        return r.height();
    }
    
	private void init() {
		paint = new Paint();
		System.out.println("===============");
		// Position and radius arrive in dp and become pixels. The default radius is a quarter of
		// the screen width, turned into dp so that dipToPix gives back about the same pixels.
		js_x = UZUtility.dipToPix(moduleContext.optInt("x", 0));
		js_y = UZUtility.dipToPix(moduleContext.optInt("y", 100));
		js_radius = UZUtility.dipToPix(moduleContext.optInt("radius", UZCoreUtil.pixToDip(windowWidth/4)));
		
		js_title = moduleContext.optString("title");
		js_amount = moduleContext.optString("subTitle");
		
		titleSize = (int)paint.measureText(js_title);
		amountSize = (int) paint.measureText(js_amount+"");
		
		
		// js_x, js_y and js_radius are static, so all PieChart instances share them. onDraw
		// rewrites them from its own context before drawing.
		OVAL = new RectF(js_x - js_radius, js_y - js_radius, js_x + js_radius,
				js_y + js_radius);

		JSONArray elements_values = moduleContext.optJSONArray("elements");
		// Reads at most five elements; extra ones are ignored, and missing ones leave their slots
		// null.
		for (int i = 0; i < elements_values.length() && i < colorjs.length; i++) {
			try {
				JSONObject temp = elements_values.getJSONObject(i);
				String color_js = temp.getString("color");
				String value_js = temp.getString("value");
				
				colorjs[i] = color_js;
				valuejs[i] = value_js;
				
			} catch (JSONException e) {
				System.out.println("循环读取数据有错误！！");
				
				e.printStackTrace();
			}
			
		}
		
		paint.setAntiAlias(true);

		centertitlePaint = new Paint();
		centerPaint = new Paint();
		centerPaint.setColor(Color.WHITE);
		centerPaint.setAntiAlias(true);
		
		
		disePaint = new Paint();
		disePaint.setAntiAlias(true);
		disePaint.setColor(Color.GRAY);
		
		// The label text size steps with the radius in pixels: a radius of 150 px falls in the
		// second band and gets 8 times density.
		centertitlePaint.setAntiAlias(true);
		centertitlePaint.setColor(Color.BLACK);
		//根据饼状图的半径大小设置字体的大小
		if(js_radius<=100){
			centertitlePaint.setTextSize(5f*density);
		}else if(js_radius<=200){
			centertitlePaint.setTextSize(8f*density);
		}else if(js_radius<=300){						
			centertitlePaint.setTextSize(10f*density);
		}else if(js_radius<=400){
			centertitlePaint.setTextSize(12f*density);
		}else if(js_radius<=500){
			centertitlePaint.setTextSize(14f*density);
		}else{
			centertitlePaint.setTextSize(14f*density);
		}
		
		//设置center字体在中间显示
		centertitlePaint.setTextAlign(Paint.Align.CENTER);
		

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		Typeface font = Typeface.DEFAULT_BOLD;

		textPaint.setTypeface(font);
		textPaint.setAlpha(ALPHA);
		textPaint.setTextSize(25);
		
	

		this.values = new int[valuejs.length];// 这个数值是用于最后的圆的页面显示的，即饼状图的颜色百分比值
		for (int i = 0; i < values.length; i++) {
			// A null slot counts as 0. A value that is not a whole-number string makes parseInt
			// throw out of init, and Color.parseColor below throws on a colour string it does not
			// know.
			values[i] = valuejs[i] == null ? 0 : Integer.parseInt(valuejs[i]);
		}
		this.colors = new int[colorjs.length];

		for (int i = 0; i < colorjs.length; i++) {
			
			colors[i] = colorjs[i] == null ? Color.TRANSPARENT : Color.parseColor(colorjs[i]);//传递的颜色的
		}
		titles = new String[] { "1", "2", "3", "4", "5" };

		
		int total = sum(values);
		
		System.out.println("total = " + total);

		
		// Each percent is truncated, not rounded, to two decimals: 1 of a total of 3 gives
		// 3333.33, cut to 3333, then 33.33. With a total of 0, the share is NaN, casts to 0, and
		// the string is "0.0%".
		float p1 = (int) (values[0] / (float)total * 10000) / 100.0f;
		float p2 = (int) (values[1] / (float)total * 10000) / 100.0f;
		float p3 = (int) (values[2] / (float)total * 10000) / 100.0f;
		float p4 = (int) (values[3] / (float)total * 10000) / 100.0f;
		float p5 = (int) (values[4] / (float)total * 10000) / 100.0f;
		
		
		
		p1_1 = p1+"%";
		p2_2 = p2+"%";
		p3_3 = p3+"%";
		p4_4 = p4+"%";
		p5_5 = p5+"%";
		
		percents =new String[]{p1_1,p2_2,p3_3,p4_4,p5_5};
		
		
		
		System.out.println("p1_1 = "+p1_1+", p2_2 = "+p2_2+", p3_3 = "+p3_3+", p4_4 ="+p4_4+", p5_5 ="+p5_5);
		
		
		degrees = getDegrees();
	}

	private int sum(int[] values) {
		int sum = 0;
		for (int i = 0; i < values.length; i++) {
			sum += values[i];
		}
		return sum;
	}

	/**
	 * 绘画出饼图
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.v(TAG, "onDraw");
		// The selection is recomputed on every draw, so each redraw asked for by rotate or onStop
		// shows and reports the slice now at the bottom.
		computeCenter();
		 int radius = getRadius();
		    
		    int targetAngle = getTargetDegree();
		    
		    System.out.println("targetAngle = "+targetAngle);
		    currentTargetIndex = getEventPart(targetAngle);
		    
			Log.e(TAG, "anim enabled");
			// A draw in state DOWN records the start time. Once the elapsed sweep reaches 360, the
			// state returns to DOWN, so a later draw starts a new timing.
			if (animState == ANIMATION_STATE_DOWN) {
				animStartTime = SystemClock.uptimeMillis();
				animState = ANIMATION_STATE_RUNNING;
			}
		
			long currentTimeDiff = SystemClock.uptimeMillis() - animStartTime;
			int currentMaxDegree = (int) (currentTimeDiff / (float) ANIMATION_DURATION * 360);
			Log.e(TAG, "当前最大的度数为:" + currentMaxDegree);
			if (currentMaxDegree >= 360) {
				currentMaxDegree = 360;
				animState = ANIMATION_STATE_DOWN;
				animEnabled = false;
			}
		    
			    int[] degrees = getDegrees();
				
				// Each label sits at three quarters of the radius along its slice's middle angle,
				// using integer math. A radius of 100 gives 75, so a middle angle of 180 puts the
				// label 75 px left of the centre.
				p0x = (float) (radius*3/4  * Math.cos(allDegrees[0] * Math.PI / 180)) + center.x;
				p0y = (float) (radius*3/4  * Math.sin(allDegrees[0] * Math.PI / 180)) + center.y;
				Log.e("zkcd00", "p0x="+p0x +" ,p0y="+p0y);
				
				
				p1x = (float) (radius*3/4  * Math.cos(allDegrees[1] * Math.PI / 180)) + center.x;
				p1y = (float) (radius*3/4  * Math.sin(allDegrees[1] * Math.PI / 180)) + center.y;
			    
			    p2x = (float) (radius*3/4  * Math.cos(allDegrees[2] * Math.PI / 180)) + center.x;
				p2y = (float) (radius*3/4  * Math.sin(allDegrees[2] * Math.PI / 180)) + center.y;
			    
			    p3x = (float) (radius*3/4  * Math.cos(allDegrees[3] * Math.PI / 180)) + center.x;
				p3y = (float) (radius*3/4  * Math.sin(allDegrees[3] * Math.PI / 180)) + center.y;
			    
			    p4x = (float) (radius*3/4  * Math.cos(allDegrees[4] * Math.PI / 180)) + center.x;
				p4y = (float) (radius*3/4  * Math.sin(allDegrees[4] * Math.PI / 180)) + center.y;
			    
			    
				// startAngle grows by each earlier slice's size, so slice i is drawn from
				// startDegree plus the sizes before it.
				int startAngle = startDegree;
				getEventPart(currentMaxDegree);
				// Every draw with a selection sends the one-based title, the percent string and
				// this chart's id.
				if(currentTargetIndex>=0){
					String title = titles[currentTargetIndex];
					String percent = percents[currentTargetIndex];
					
					try {
						getDegrees();
						JSONObject ret = new JSONObject();
						ret.put("index", title);
						ret.put("percent", percent);
						
						ret.put("id", js_id);
						
						moduleContext.success(ret, false);
						System.out.println("ret = "+ret);
					} catch (JSONException e) {
						System.out.println("返回值有错误！！！！！！！");
						e.printStackTrace();
					}
				}
				
				
				js_x = UZUtility.dipToPix(moduleContext.optInt("x"));
				js_y = UZUtility.dipToPix(moduleContext.optInt("y", 100));
				js_radius = UZUtility.dipToPix(moduleContext.optInt("radius", UZCoreUtil.pixToDip(windowWidth/4)));
				
				js_title = moduleContext.optString("title");
				js_amount = moduleContext.optString("subTitle");
				
				OVAL = new RectF(js_x - js_radius, js_y - js_radius, js_x + js_radius,
						js_y + js_radius);
				
				
				
				// The centre disc, texts and percent labels are drawn inside the loop after each
				// slice, so the last pass leaves them on top of all slices.
				for (int i = 0; i < values.length; i++) {
					paint.setColor(colors[i]);
					if (i > 0) {
						
						startAngle += degrees[i - 1];
					}
					
					canvas.drawArc(OVAL, startAngle, degrees[i], true, paint);
					canvas.drawCircle(js_x, js_y, js_radius/3, centerPaint);
					canvas.drawText(js_title+":", js_x, js_y, centertitlePaint);//绘制中间的文字
					canvas.drawText(String.valueOf(js_amount), js_x, js_y+calcTextHeight(centertitlePaint, js_title), centertitlePaint);//绘制中间的文字
					Log.v(TAG, "currentTargetIndex = " + currentTargetIndex);
				
					if (currentTargetIndex >= 0) {
						textPaint.setColor(colors[currentTargetIndex]);
					}
					
					// 在每一块的中点附近绘制百分比
					canvas.drawText(p1_1, p0x-20f, p0y-40f, centertitlePaint);
				canvas.drawText(p2_2, p1x-20f, p1y-40f, centertitlePaint);
				canvas.drawText(p3_3, p2x-20f, p2y-40f, centertitlePaint);
				canvas.drawText(p4_4, p3x-20f, p3y-40f, centertitlePaint);
				canvas.drawText(p5_5, p4x-20f, p4y-40f, centertitlePaint);
			}
		}

	/** 本次临时转动的角度 */
	private int tempDegree = 0; 
	
	
	//计算当前转动的角度
	@SuppressWarnings("unused")
	private int computeMigrationAngle(float x, float y) {
		float distance = (float) Math.sqrt((x - center.x) * (x - center.x)
				+ (y - center.y) * (y - center.y));
		// degree
		int degree = (int) (Math.acos((x - center.x) / distance) * 180 / Math.PI);
		
		if (y < center.y) {
			degree = -degree;
		}
		int a = 0;
		if (tempDegree != 0) {
			a = degree - tempDegree;
		}
		tempDegree = degree;
		return a;
	}

	/**
	 * Distance of degree past the start of slice targetIndex. With sizes {180,90,...}, index 1 and
	 * degree 200 give 200 - 180 = 20.
	 */
	protected int getOffsetOfPartStart(int degree, int targetIndex) {
		int currentSum = 0;
		for (int i = 0; i < targetIndex; i++) {
			currentSum += degrees[i];
		}
		return degree - currentSum;
	}

	/**
	 * Distance of degree from the middle of slice targetIndex. Index 1 and degree 200 give 200 -
	 * (270 - 45) = -25.
	 */
	protected int getOffsetOfPartCenter(int degree, int targetIndex) {
		int currentSum = 0;
		for (int i = 0; i <= targetIndex; i++) {
			currentSum += degrees[i];
		}
		return degree - (currentSum - degrees[targetIndex] / 2);
	}
	
	/**
	 * Returns the first slice whose running total reaches degree. With sizes {180,90,90,0,0},
	 * degree 200 gives 1 and degree 360 gives 2, because the later empty slices are never reached.
	 * A degree above the total gives -1.
	 */
	protected int getEventPart(int degree) {
		int currentSum = 0;
		for (int i = 0; i < degrees.length; i++) {
			currentSum += degrees[i];
			if (currentSum >= degree) {
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * 所有的点的角度集合
	 */
	private int[] allDegrees;

	//点完后重新定位坐标
	private void resetPointAngle(float x, float y) {
		
		// Shifts every label angle by the last drag step and wraps it by one turn, so the labels
		// follow their slices and stay within 0 to 360.
		for (int i = 0; i < allDegrees.length; i++) {
			allDegrees[i] += rotateAngle;
			if (allDegrees[i] > 360) {
				allDegrees[i] -= 360;
			} else if (allDegrees[i] < 0) {
				allDegrees[i] += 360;

			}
			
		}
	}
	

	
	//重置坐标点
	private void initPoints() {
		// Each label angle is the middle of its slice plus 90, the initial startDegree. Sizes
		// {180,90,90,0,0} give 180, 315, 405, 450 and 450. Angles above 360 stay as they are here,
		// and cos and sin treat them the same.
		allDegrees = new int[values.length];

		degrees = getDegrees();

		int angle = 0;
		// temp is the running total of sizes up to the next slice; subtracting half that slice's
		// size gives its middle.
		int temp = degrees[0];
		for (int i = 0; i < values.length; i++) {
			if (i == 0) {
				angle = 0 + degrees[i] / 2;
			}
			allDegrees[i] = angle+90;
			
			
			if (i + 1 < values.length) {
				temp += degrees[i + 1];
				angle = temp - degrees[i + 1] / 2;
			}
		}
	}
	
}
