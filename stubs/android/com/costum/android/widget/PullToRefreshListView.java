/*
 * Stand-in for PullToRefreshListView (com.costum.android.widget, the "pull to refresh and load more" list
 * library), written for this project; not the real library. A ListView whose header, empty while idle, shows
 * "Pull to refresh..." while the list is dragged down from its top, "Release to refresh..." past a threshold,
 * and "Loading..." with a spinner after release, when the OnRefreshListener is called; onRefreshComplete()
 * empties the header again.
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshListView extends ListView {

	private static final int IDLE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	protected static final int REFRESHING = 3;

	protected int mRefreshState = IDLE;
	private OnRefreshListener mOnRefreshListener;
	private LinearLayout mRefreshView;
	private TextView mRefreshText;
	private ProgressBar mRefreshProgress;
	private int mThreshold;
	private float mStartY = -1;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		mRefreshView = new LinearLayout(context);
		mRefreshView.setGravity(Gravity.CENTER);
		mRefreshProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mRefreshProgress.setVisibility(GONE);
		mRefreshText = new TextView(context);
		mRefreshText.setVisibility(GONE);
		mRefreshView.addView(mRefreshProgress);
		mRefreshView.addView(mRefreshText);
		addHeaderView(mRefreshView, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshState == REFRESHING) {
				break;
			}
			if (mStartY < 0) {
				if (atTop()) {
					mStartY = ev.getY();
				}
				break;
			}
			float dy = ev.getY() - mStartY;
			if (dy <= 0) {
				resetHeader();
			}
			else {
				mRefreshState = dy >= mThreshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				showHeader(mRefreshState == RELEASE_TO_REFRESH ? "Release to refresh..." : "Pull to refresh...", false, (int) dy / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mRefreshState == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mRefreshState = REFRESHING;
				showHeader("Loading...", true, 0);
				onRefresh();
			}
			else if (mRefreshState != REFRESHING) {
				resetHeader();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showHeader(String text, boolean progress, int paddingTop) {
		mRefreshText.setText(text);
		mRefreshText.setVisibility(VISIBLE);
		mRefreshProgress.setVisibility(progress ? VISIBLE : GONE);
		mRefreshView.setPadding(0, paddingTop, 0, 0);
	}

	private void resetHeader() {
		mRefreshState = IDLE;
		mRefreshText.setVisibility(GONE);
		mRefreshProgress.setVisibility(GONE);
		mRefreshView.setPadding(0, 0, 0, 0);
	}

	/** Calls the OnRefreshListener. */
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		resetHeader();
	}
}
