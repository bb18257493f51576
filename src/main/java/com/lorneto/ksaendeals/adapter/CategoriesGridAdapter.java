/*
 * Backs the searchable store grid, where each cell shows a banner image, its name and a favorite
 * toggle. The adapter starts with a copy of AppSettings.banners, and CategoryFilter swaps in a new
 * list of matching Banner objects on each search. Tapping the toggle flips the banner's flag and
 * rewrites the comma-separated AppSettings.favoritesRaw. It re-splits that string into
 * AppSettings.favoriteIds and saves it through AppSettings.saveFavorites. Images load through
 * MainTab.imageLoader, with this adapter as the listener; its callbacks do nothing.
 */
package com.lorneto.ksaendeals.adapter;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.model.Banner;
import com.lorneto.ksaendeals.network.AppSettings;

import java.util.ArrayList;

/**
 * Grid of the banners that the latest filter kept from the shared AppSettings.banners list, which
 * stays whole.
 */
public class CategoriesGridAdapter extends BaseAdapter implements
		ImageLoadingListener,Filterable {
	private Fragment fragment;
	private DisplayImageOptions displayOptions;
	private CategoryFilter filter;
	/**
	 * The list on screen; publishResults replaces it whole, and no element is added or removed
	 * here.
	 */
	private ArrayList<Banner> categories;
	public CategoriesGridAdapter(Fragment context, DisplayImageOptions options) {
		this.fragment = context;
		displayOptions=options;
        // All banners are shown until a filter runs. Filtering always starts from the shared list,
        // so an empty constraint restores all of them.
        categories= new ArrayList<>(AppSettings.banners);
	}

	@Override
	public int getCount() {
		return categories.size();
	}

	@Override
	public Filter getFilter() {
		// Created once on first request and reused, so every search goes through the same Filter.
		if (filter == null) {
			filter = new CategoryFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int arg0) {
		return categories.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated on every call and convertView is not reused, so each call binds
		// its click listener to a fresh icon.
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getSystemService(
				Activity.LAYOUT_INFLATER_SERVICE);
		View grid = inflater.inflate(R.layout.categories_grid_item, null);
		final ImageView imageView = (ImageView) grid
				.findViewById(R.id.grid_item_image);
		final ImageView prefIcon=(ImageView) grid .findViewById(R.id.img_prefered);


        // Only the favorite state is set here; a non-favorite cell keeps the layout's default icon
        // background.
        if(categories.get(position).favorite){
            prefIcon.setBackgroundResource(R.drawable.pref);
        }
        prefIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                Activity activity;
				// The flag is read at click time, so repeated taps on one cell alternate between
				// remove and add.
				if(categories.get(position).favorite){
					prefIcon.setBackgroundResource(R.drawable.unpref);
					categories.get(position).favorite=false;
					removeFavorite(categories.get(position).id);
                    activity = MainTab.instance;
					Toast.makeText(activity, activity.getString(R.string.src_favRemoved), Toast.LENGTH_SHORT).show();
				}else{
                    prefIcon.setBackgroundResource(R.drawable.pref);
					categories.get(position).favorite=true;
					addFavorite(categories.get(position).id);
                    activity = MainTab.instance;
					Toast.makeText(activity, activity.getString(R.string.src_favAdded), Toast.LENGTH_SHORT).show();
				}

			}
		});

        // A failure setting the name is printed and skipped, so the cell is still returned and its
        // image still loads.
        try {
			((TextView) grid.findViewById(R.id.txt_category)).setTypeface(MainTab.arabicFont);
			((TextView) grid.findViewById(R.id.txt_category)).setText(categories.get(position).name);
		}catch (Exception e){
			e.printStackTrace();
		}
		// The image URL is baseUrl, then the comps_url string resource, then the banner id and
		// .jpg.
		String imgUrl= AppSettings.baseUrl+fragment.getResources().getString(R.string.comps_url)+ categories.get(position).id+".jpg";
		try {
			MainTab.imageLoader.displayImage(imgUrl, imageView,displayOptions,this);
		}catch (Exception e){
			e.printStackTrace();
		}
		return grid;
	}

	@Override
	public void onLoadingStarted(String arg0, View arg1) {

	}

	@Override
	public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

	}

	@Override
	public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		
	}

	@Override
	public void onLoadingCancelled(String arg0, View arg1) {
	}

    /**
     * Appends the id to favoritesRaw, adding a comma only when the trimmed string is non-empty:
     * "4,7" plus 9 gives "4,7,9", while an empty string plus 9 gives "9". It saves first, then
     * re-splits favoriteIds from the new string.
     */
    private void addFavorite(String id){
        try {

            if(AppSettings.favoritesRaw.trim().length()>=1){
                AppSettings.favoritesRaw=AppSettings.favoritesRaw.concat(","+id);
            }else {
                AppSettings.favoritesRaw=AppSettings.favoritesRaw.concat(id);
            }
            AppSettings.saveFavorites(MainTab.instance);
            AppSettings.favoriteIds=AppSettings.favoritesRaw.split(",");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the string from favoriteIds, dropping every entry equal to id and keeping the rest
     * in order: [4, 7, 9] without 7 gives "4,9". Removing the last id leaves favoritesRaw empty,
     * and splitting it yields one empty entry, which addFavorite's trim check treats as empty.
     */
    private void removeFavorite(String id){
        try {
            String favoritesString="";
            for(int i=0;i< AppSettings.favoriteIds.length;i++){
                if(!AppSettings.favoriteIds[i].equals(id)){
                    if(favoritesString.equals("")){
                        favoritesString= AppSettings.favoriteIds[i];
                    }else {
                        favoritesString=favoritesString+","+ AppSettings.favoriteIds[i];
                    }
                }
            }
            AppSettings.favoritesRaw=favoritesString;
            AppSettings.favoriteIds=AppSettings.favoritesRaw.split(",");
            AppSettings.saveFavorites(MainTab.instance);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Case-insensitive substring match on the name, run against the shared AppSettings.banners.
	 */
	private class CategoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			int count;
			// An empty constraint yields a fresh copy of the whole shared list, so the grid goes
			// back to showing every banner.
			if (constraint.length() == 0) {
				results.values = new ArrayList<>(AppSettings.banners);
				count= AppSettings.banners.size();
			} else {
				ArrayList<Banner> filteredCats = new ArrayList<Banner>();
				// Both sides are lower-cased, so "Ab" matches a banner named "CABLE".
				String filterString = constraint.toString().toLowerCase();

				for (int i = 0; i < AppSettings.banners.size(); i++) {

					if (AppSettings.banners.get(i).name.toLowerCase().contains(filterString)) {
						// The same Banner objects, so a found store keeps its favorite flag.
						filteredCats.add(AppSettings.banners.get(i));
					}
				}
				results.values = filteredCats;
				count= filteredCats.size();
			}
			results.count = count;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs after filtering and swaps in the new list; the unchecked cast holds because
            // both branches of performFiltering store an ArrayList of Banner.
            categories = (ArrayList<Banner>) results.values;
			notifyDataSetChanged();
		}

	}
}
