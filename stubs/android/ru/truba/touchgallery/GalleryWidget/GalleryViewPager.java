/*
 * Stand-in for TouchGallery's GalleryViewPager (ru.truba.touchgallery.GalleryWidget), written for this project;
 * not the real library. A plain support-v4 ViewPager; the pages do not zoom.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
