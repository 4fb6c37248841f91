/*
 * Stand-in for SlidingMenu (com.slidingmenu.lib.SlidingMenu), written for this project; not the real library.
 * Holds the activity's content and the behind (menu) view. Open: the menu shows on the left and the content
 * slides right, leaving a strip of behind offset width; closed: the menu is gone. A sideways swipe opens or
 * closes it (from anywhere on the content, or only from its left edge in TOUCHMODE_MARGIN); a tap on the
 * content strip beside the open menu closes it. No shadow or fade is drawn.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout mMenu;
	private final FrameLayout mContent;
	private final int mTouchSlop;
	private final int mMarginWidth;
	private int mBehindOffset;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private float mDownX, mDownY;
	private boolean mSwiped;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	public interface OnOpenListener {
		public void onOpen();
	}

	public interface OnCloseListener {
		public void onClose();
	}

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		mMenu = new FrameLayout(context);
		mMenu.setClickable(true);
		mMenu.setVisibility(GONE);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mMenu.removeAllViews();
		mMenu.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Only LEFT exists here. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	/** No shadow is drawn. */
	public void setShadowWidthRes(int resId) {
	}

	/** Width of the content strip left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		mMenu.requestLayout();
		place();
	}

	/** No fade is drawn. */
	public void setFadeDegree(float degree) {
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenu.getVisibility() == VISIBLE;
	}

	public void toggle() {
		boolean open = !isMenuShowing();
		mMenu.setVisibility(open ? VISIBLE : GONE);
		place();
		if (open && mOpenListener != null) {
			mOpenListener.onOpen();
		}
		else if (!open && mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	private void place() {
		mContent.setTranslationX(isMenuShowing() ? Math.max(0, getWidth() - mBehindOffset) : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		track(ev);
		return true;
	}

	/** Swipes open or close the menu, a tap on the content beside the open menu closes it; true once the gesture is taken. */
	private boolean track(MotionEvent ev) {
		boolean besideMenu = isMenuShowing() && mDownX >= getWidth() - mBehindOffset;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			return isMenuShowing() && mDownX >= getWidth() - mBehindOffset;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiped && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
					&& (isMenuShowing() ? dx < 0 : dx > 0 && (mTouchMode == TOUCHMODE_FULLSCREEN || mDownX < mMarginWidth))) {
				mSwiped = true;
				toggle();
			}
			return mSwiped || besideMenu;
		case MotionEvent.ACTION_UP:
			if (!mSwiped && besideMenu) {
				toggle();
			}
			return mSwiped || besideMenu;
		}
		return false;
	}
}
