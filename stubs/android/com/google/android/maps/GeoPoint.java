// Stand-in for the Google Maps add-on class com.google.android.maps.GeoPoint, written for this project; not the real library (only a field type here).
package com.google.android.maps;

public class GeoPoint {
}
