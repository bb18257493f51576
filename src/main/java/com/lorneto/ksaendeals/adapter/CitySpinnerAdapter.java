/*
 * Spinner adapter that draws each element of a City array as a row showing its cityName in the
 * shared Arabic typeface.
 */
package com.lorneto.ksaendeals.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.model.City;

public class CitySpinnerAdapter extends BaseAdapter {
	/**
	 * Every element must be a City, since getView casts each one.
	 */
	Object[] cities;
	LayoutInflater inflater;

	public CitySpinnerAdapter(Context context, Object[] cities) {
		this.cities = cities;
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return cities.length;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null for every position, so the City behind a row can be reached only through
		// the cities array.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View arg1, ViewGroup arg2) {
		// A fresh row is inflated on every call; the recycled view argument is ignored.
		View view = inflater.inflate(R.layout.cities_spinner_items,null);
		TextView cityName = (TextView) view
				.findViewById(R.id.txt_city_spinner);
        cityName.setTypeface(MainTab.arabicFont);
        cityName.setText(((City) cities[position]).cityName);
		return view;
	}

}
