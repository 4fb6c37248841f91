/*
 * Shows each City's name as a row of the platform's single-choice list layout. The list passed in
 * is stored as the same reference, so later changes to it appear after notifyDataSetChanged.
 */
package ixvetra.android.kingtattoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ixvetra.android.kingtattoo.model.City;

public class ChangeCityAddapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<City> cities;

	public ChangeCityAddapter(Context context, ArrayList<City> cities) {
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are. The cast below holds because the root of that
		// platform layout is a text view.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		((TextView) convertView).setText(cities.get(position).getCityName());
		return convertView;
	}
}
