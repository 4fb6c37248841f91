// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.CameraUpdate, written for this project; not the real library.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
