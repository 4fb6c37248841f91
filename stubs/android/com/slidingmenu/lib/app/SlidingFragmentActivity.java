/*
 * Stand-in for SlidingMenu's SlidingFragmentActivity (com.slidingmenu.lib.app), written for this project; not the
 * real library. The activity's content view goes into a SlidingMenu, which is the window's content; the behind
 * view is the menu. findViewById also finds views of the menu before setContentView has been called.
 */
package com.slidingmenu.lib.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSlidingMenu().setContent(view);
		if (!mAttached) {
			mAttached = true;
			super.setContentView(mSlidingMenu, params);
		}
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	/** The action bar does not slide here; the menu and the content sit below it. */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	/** Hands <fragment> tags to the support library (support-v4 r7 only overrides the older form). */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		if ("fragment".equals(name)) return onCreateView(name, context, attrs);
		return super.onCreateView(parent, name, context, attrs);
	}
}
