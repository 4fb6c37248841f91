// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.GoogleMap, written for this project; not the real library (draws nothing: keeps the markers and the camera).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
	private OnMapClickListener onMapClickListener;

	GoogleMap() {
	}

	public final void clear() {
		markers.clear();
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public final void moveCamera(CameraUpdate update) {
		cameraPosition = new CameraPosition(update.target, update.zoom, 0, 0);
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	/** The markers on the map (stand-in only, for tests). */
	public final List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** A tap on the map: the listener hears the camera's target. */
	void click() {
		if (onMapClickListener != null) {
			onMapClickListener.onMapClick(cameraPosition.target);
		}
	}
}
