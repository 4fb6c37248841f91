/*
 * Stand-in for PullAndLoadListView (com.costum.android.widget, the "pull to refresh and load more" list
 * library), written for this project; not the real library. When the user's scrolling reaches the last row of a
 * list longer than the screen, the footer shows a spinner and the OnLoadMoreListener is called, once, until
 * onLoadMoreComplete().
 */
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class PullAndLoadListView extends PullToRefreshListView implements AbsListView.OnScrollListener {

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore;
	private ProgressBar mProgressBarLoadMore;
	private int mScrollState = SCROLL_STATE_IDLE;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public PullAndLoadListView(Context context) {
		super(context);
		initComponent(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent(context);
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initComponent(context);
	}

	private void initComponent(Context context) {
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mProgressBarLoadMore = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgressBarLoadMore.setVisibility(GONE);
		footer.addView(mProgressBarLoadMore);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener != null && !mIsLoadingMore && mScrollState != SCROLL_STATE_IDLE && mRefreshState != REFRESHING
				&& visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsLoadingMore = true;
			mProgressBarLoadMore.setVisibility(VISIBLE);
			onLoadMore();
		}
	}

	/** Calls the OnLoadMoreListener. */
	public void onLoadMore() {
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(GONE);
	}
}
