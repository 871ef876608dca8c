/*
 * Arc-shaped pop-out menu: a RelativeLayout that inflates a layout holding an ArcLayout for the
 * items and a central control with a hint image. init reads the arc angles from the module context
 * and places the control so that its centre sits at the given point. Pressing the control rotates
 * the hint and asks the ArcLayout to switch state. Items come in through addItem; clicking one
 * grows and fades it while the others shrink away. Once its animation ends, every item's animation
 * is cleared and the ArcLayout is switched again with false.
 */
package com.uzmap.pkg.uzmodules.uzarcMenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

public class ArcMenu extends RelativeLayout {

	private ArcLayout mArcLayout;
	private ViewGroup controlLayout;
	private ImageView mHintView;
	private int mChildSize;
	private int mRadius;
	private int width;
	private int height;
	private int centerX;
	private int centerY;

	private boolean showCenter = false;
	private UZModuleContext moduleContext;
	private Bitmap centerImg;
	private Bitmap centerImgLight;

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		applyAttrs(attrs);
	}

	/**
	 * Fields are set before init because init reads moduleContext, the sizes and both bitmaps.
	 * Only x and y are converted from dip; size and radius are used as given.
	 */
	public ArcMenu(Context context, UZModuleContext moduleContext,
			Bitmap centerImg, Bitmap centerImgLight, int width, int height,
			int size, int radius, int x, int y) {
		super(context);

		this.moduleContext = moduleContext;
		this.centerImg = centerImg;
		this.centerImgLight = centerImgLight;
		this.width = width;
		this.height = height;
		centerX = UZUtility.dipToPix(x);
		centerY = UZUtility.dipToPix(y);
		mChildSize = size;
		mRadius = radius;
		init(context);
	}

	private void init(Context context) {
		LayoutInflater li = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		int layoutID = UZResourcesIDFinder
				.getResLayoutID("mo_arcmenu_arc_menu");
		li.inflate(layoutID, this);

		int layID = UZResourcesIDFinder.getResIdID("item_layout");
		mArcLayout = findViewById(layID);

		// The caller's start angle is shifted by 270. With startAngle 0 and wholeAngle 90, the arc
		// spans 270 to 360. A menu inflated from a layout has no module context and reads 0 for both.
		float startAngle = (moduleContext == null ? 0 : moduleContext.optInt("startAngle")) + 270;
		float wholeAngle = moduleContext == null ? 0 : moduleContext.optInt("wholeAngle");
		float endAngle = startAngle + wholeAngle;
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mArcLayout.setArc(startAngle, endAngle, mRadius, mChildSize, centerX,
				centerY);

		int controlID = UZResourcesIDFinder.getResIdID("control_layout");
		controlLayout = findViewById(controlID);

		LayoutParams layoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centres the control on (centerX, centerY) by subtracting half the item size: x 100 dip
		// at density 2 gives centerX 200, and with size 60 the left margin is 170.
		layoutParams.setMargins(centerX - mChildSize / 2, centerY - mChildSize
				/ 2, 0, 0);

		controlLayout.setLayoutParams(layoutParams);
		controlLayout.setClickable(true);
		controlLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on the press, not the release: the hint rotates from 45 to 0 when the arc
				// is expanded and from 0 to 45 when it is not. Returning false leaves the event to
				// the view's own handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					controlLayout.startAnimation(createHintSwitchAnimation(mArcLayout.isExpanded()));
					mArcLayout.switchState(true);

				}
				return false;
			}
		});

		int hintID = UZResourcesIDFinder.getResIdID("control_hint");
		mHintView = findViewById(hintID);

		// The hint image takes the width and height passed in, independent of the item size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,
				height);
		mHintView.setLayoutParams(params);

		mHintView.setImageDrawable(addStateDrawable(
				new BitmapDrawable(centerImg),
				new BitmapDrawable(centerImgLight)));

	}

	private void applyAttrs(AttributeSet attributeSet) {
	}

	public void addItem(View item, OnClickListener listener) {
		mArcLayout.addView(item);
		item.setOnClickListener(getItemClickListener(listener));
	}

	private OnClickListener getItemClickListener(final OnClickListener listener) {
		return new OnClickListener() {
			@Override
			public void onClick(View viewClicked) {
				// The clicked item grows to twice its size and fades over 400 ms. Only the end of
				// this animation triggers itemDidDisappear, which is posted so that it runs after
				// the callback.
				Animation animation = bindItemAnimation(viewClicked, true,
						400);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {

						ArcMenu.this.postDelayed(new Runnable() {
							public void run() {
								itemDidDisappear();
							}
						}, 0);

					}
				});

				final int itemCount = mArcLayout.getChildCount();
				for (int i = 0; i < itemCount; i++) {
					View item = mArcLayout.getChildAt(i);
					if (viewClicked == item) {
						continue;
					}

					// Every other item shrinks to nothing and fades in 300 ms, so it finishes
					// before the clicked one. setAnimation only attaches the animation, and the
					// invalidate below gets the items redrawn so the animations start.
					bindItemAnimation(item, false, 300);
				}
				mArcLayout.invalidate();
				controlLayout.startAnimation(createHintSwitchAnimation(true));

				// The caller's listener runs right away, while the animations are still playing.
				if (listener != null) {
					listener.onClick(viewClicked);
				}
			}
		};
	}

	private StateListDrawable addStateDrawable(BitmapDrawable normalDrawable,
			BitmapDrawable pressDrawable) {
		StateListDrawable sd = new StateListDrawable();

		// Pressed must be added before the empty catch-all state, since a state list uses the
		// first entry that matches.
		sd.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);

		sd.addState(new int[] {}, normalDrawable);
		return sd;
	}

	private Animation bindItemAnimation(final View child,
			final boolean isFirst, final long duration) {
		Animation animation = createItemDisapperAnimation(duration, isFirst);
		child.setAnimation(animation);
		return animation;
	}

	private void itemDidDisappear() {

		// Clearing every item's animation drops the held end frame, so the items draw normally
		// again before the arc is switched with false.
		final int itemCount = mArcLayout.getChildCount();
		for (int i = 0; i < itemCount; i++) {
			View item = mArcLayout.getChildAt(i);
			item.clearAnimation();
		}
		mArcLayout.switchState(false);
	}

	private static Animation createItemDisapperAnimation(final long duration,
			final boolean isFirst) {

		// The shared interpolator applies to both parts, and the scale pivots on the view's
		// centre. isFirst picks growth to 2x for the clicked item and shrinking to 0 for the rest.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(new ScaleAnimation(1.0f, isFirst ? 2.0f
				: 0.0f, 1.0f, isFirst ? 2.0f : 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));

		animationSet.setDuration(duration);
		animationSet.setInterpolator(new DecelerateInterpolator());
		animationSet.setFillAfter(true);

		return animationSet;
	}

	private static Animation createHintSwitchAnimation(final boolean isExpanded) {

		// Rotates about the centre over 100 ms and holds the end angle afterwards.
		Animation animation = new RotateAnimation(isExpanded ? 45 : 0,
				isExpanded ? 0 : 45, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

}
