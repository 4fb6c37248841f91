// Stand-in for the Google Maps Android API v2 class com.google.android.gms.maps.SupportMapFragment, written for this project; not the real library (a plain view stands for the map; tapping it is a map click).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = new View(getActivity());
		view.setBackgroundColor(Color.rgb(229, 227, 223));
		return view;
	}

	/** The listener goes on getView(), which support-v4 wraps around the view made above. */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.click();
			}
		});
	}

	public final GoogleMap getMap() {
		return map;
	}
}
