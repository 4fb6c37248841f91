// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.MapView, written for this project; not the real library (only a field type here).
package com.google.android.gms.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
