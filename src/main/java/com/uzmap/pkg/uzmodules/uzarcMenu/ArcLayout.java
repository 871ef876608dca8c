/*
 * Lays out every child itself: onMeasure forces each to an exact childSize square, and onLayout
 * puts them all on the centre when folded or on the arc when spread. Until setArc is called, size,
 * radius and centre are zero, so children measure 0 by 0 at the top-left corner. A
 * TranslateAnimation moves only where a child is drawn, so switchState keeps layout and animation
 * in step, and the fold's final layout waits for the last child's animation to end.
 */
package com.uzmap.pkg.uzmodules.uzarcMenu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Holds the menu items. Folded, they sit hidden at the centre; spread, each childSize square has
 * its centre on the arc, radius away from the centre, spaced evenly from the start angle to the
 * end angle (degrees as the canvas counts them: 0 right, 90 down, 270 up).
 */
public class ArcLayout extends ViewGroup {

	private static final long DURATION = 300;

	private float mFromDegrees;
	private float mToDegrees;
	private int mRadius;
	private int mChildSize;
	private int mCenterX;
	private int mCenterY;
	private boolean mExpanded = false;

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setArc(float fromDegrees, float toDegrees, int radius,
			int childSize, int centerX, int centerY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mRadius = radius;
		mChildSize = childSize;
		mCenterX = centerX;
		mCenterY = centerY;
		requestLayout();
	}

	public boolean isExpanded() {
		return mExpanded;
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// A child added while spread shows at once; one added while folded stays hidden at the
		// centre.
		child.setVisibility(mExpanded ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// EXACTLY makes every item exactly childSize square, whatever size it asks for.
		int childSpec = MeasureSpec.makeMeasureSpec(mChildSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			Rect frame = mExpanded ? computeChildFrame(i) : frameAt(mCenterX, mCenterY);
			getChildAt(i).layout(frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/** Where child index stands when spread; a lone child stands at the start angle. */
	private Rect computeChildFrame(int index) {
		int count = getChildCount();
		// The count - 1 divisor puts the first and last children on the two ends: from 180 to 270
		// with three children gives 180, 225 and 270. With fewer than two children the divisor
		// would be zero.
		float degrees = count < 2 ? mFromDegrees
				: mFromDegrees + (mToDegrees - mFromDegrees) * index / (count - 1);
		double radians = Math.toRadians(degrees);
		// E.g. radius 100 at 270 degrees: cos is 0 and sin is -1, so the child's centre is 100 px
		// straight above the centre.
		return frameAt(mCenterX + (int) Math.round(mRadius * Math.cos(radians)),
				mCenterY + (int) Math.round(mRadius * Math.sin(radians)));
	}

	private Rect frameAt(int x, int y) {
		// Halving rounds down, so an odd size such as 45 reaches 22 px left of x and 23 px right
		// of it.
		int left = x - mChildSize / 2;
		int top = y - mChildSize / 2;
		return new Rect(left, top, left + mChildSize, top + mChildSize);
	}

	/**
	 * Turns folded into spread and back. With showAnimation the children move between the centre
	 * and their places; without it they jump.
	 */
	public void switchState(boolean showAnimation) {
		// Flipped first, because onLayout reads the new state when the relayouts below run.
		mExpanded = !mExpanded;
		if (!showAnimation) {
			setChildrenVisibility(mExpanded ? VISIBLE : INVISIBLE);
			requestLayout();
			return;
		}
		// Spreading lays the children out at their places and moves them there from the centre;
		// folding moves them to the centre and lays them out there when that ends.
		if (mExpanded) {
			setChildrenVisibility(VISIBLE);
			requestLayout();
		}
		for (int i = 0; i < getChildCount(); i++) {
			Rect place = computeChildFrame(i);
			// The offset from a child's spread place to the centre; in both directions the
			// animation is measured from the spread place.
			float dx = mCenterX - place.centerX();
			float dy = mCenterY - place.centerY();
			Animation animation = mExpanded ? new TranslateAnimation(dx, 0, dy, 0)
					: new TranslateAnimation(0, dx, 0, dy);
			animation.setDuration(DURATION);
			animation.setInterpolator(new DecelerateInterpolator());
			// Keeps a folded child drawn at the centre after its animation ends, until the cleanup
			// below clears it.
			animation.setFillAfter(true);
			// All the animations start together with one duration, so the last child's end marks
			// the end of the whole fold.
			if (!mExpanded && i == getChildCount() - 1) {
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Posted so that animations are cleared outside the animation callback.
						post(new Runnable() {
							public void run() {
								for (int j = 0; j < getChildCount(); j++) {
									// Cleared before the relayout, because otherwise the kept
									// offset would be added to the centre layout and draw the
									// child away from the centre.
									getChildAt(j).clearAnimation();
								}
								setChildrenVisibility(INVISIBLE);
								requestLayout();
							}
						});
					}
				});
			}
			getChildAt(i).startAnimation(animation);
		}
	}

	private void setChildrenVisibility(int visibility) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}
}
