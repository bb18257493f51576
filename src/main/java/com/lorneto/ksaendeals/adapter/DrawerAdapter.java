/*
 * List adapter for the navigation drawer that draws each DrawerItem as a row. Each row has the
 * item's title in the Arabic typeface and its own text colour, plus a subtitle and an icon
 * resource.
 */
package com.lorneto.ksaendeals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.model.DrawerItem;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

	ArrayList<DrawerItem> items;
	Context context;
	public  DrawerAdapter (Context context ,ArrayList<DrawerItem> items ){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every field below is set on each bind to overwrite the
		// previous item's values.
		View v = convertView; 
	        if (v == null) { 
	            LayoutInflater vi =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	            v = vi.inflate(R.layout.drawer_item, null); 
	        } 

	        TextView title = (TextView) v.findViewById(R.id.title);
	        TextView subTitle = (TextView) v.findViewById(R.id.subTitle);
            ImageView icon = (ImageView) v.findViewById(R.id.icon); 
            title.setTypeface(MainTab.arabicFont);
            // color goes to setTextColor, which takes a colour value rather than a resource id.
            title.setTextColor(items.get(position).color);
	        title.setText(items.get(position).title); 
	        subTitle.setText(items.get(position).subtitle); 
            // icon must hold a drawable resource id.
            icon.setImageResource(items.get(position).icon); 
	         
	        return v; 
	}

}
