// Stand-in for the Google Maps add-on class com.google.android.maps.MapController, written for this project; not the real library (only a field type here).
package com.google.android.maps;

public final class MapController {

	private MapController() {
	}
}
