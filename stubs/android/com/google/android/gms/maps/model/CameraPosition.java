// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.CameraPosition, written for this project; not the real library.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
