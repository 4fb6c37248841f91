// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.model.LatLngBounds, written for this project; not the real library.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	private LatLngBounds() {
	}

	/** The callers only include points and never build the bounds. */
	public static final class Builder {

		public Builder include(LatLng point) {
			return this;
		}
	}
}
