/*
 * Shows a searchable grid of stores and opens CompOffersActivity for the store the user taps.
 * onCreateView logs a screen view, builds the image options and may add a banner. It then either
 * posts a form to the companies endpoint or, when AppSettings.banners already holds stores, binds
 * the grid straight from that list. onCompaniesLoaded turns a comma-separated reply into Banner
 * entries in the shared AppSettings.banners list, marks favorites and binds a
 * CategoriesGridAdapter whose filter the search box drives. loadBannerAd chooses a Facebook or
 * Google banner by AppSettings.flowState. The Google banner view follows the fragment's pause,
 * resume and destroy.
 */
package com.lorneto.ksaendeals;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.ksaendeals.adapter.CategoriesGridAdapter;
import com.lorneto.ksaendeals.model.Banner;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class StoresFragment extends Fragment {
	private CategoriesGridAdapter adapter;
	private com.google.android.gms.ads.AdView adView;
	GridView storesGrid;
	DisplayImageOptions imageOptions;
	/**
	 * Passed to the companies request in onCreateView, tagged "companies" and bound to the main
	 * looper.
	 */
	ResponseHandler handler = new ResponseHandler(this, "companies", Looper.getMainLooper());
	
	private SearchView searchView;
	
	// Check whether this Banner is Marked as favorite
	public boolean isFavorite(String id)
	{
		if(AppSettings.favoriteIds == null || AppSettings.favoriteIds.length == 0)
			return false;
		try{
			for (int i=0; i< AppSettings.favoriteIds.length; i++)
				if(AppSettings.favoriteIds[i].equals(id))
						return true;
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * The container starts hidden and is shown only by a load callback. With flowState 1 and
	 * fullscreenEnabled a Facebook banner is added; with flowState 0 and offersEnabled a Google
	 * banner is added. The finally block calls toggleFlowState whether or not either branch ran or
	 * threw, and that sets the state the next call sees.
	 */
	public void loadBannerAd(View view) {
		try{
		final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.FBADContainer3);
		adContainer.setVisibility(View.GONE);

		if(AppSettings.flowState == 1 && AppSettings.fullscreenEnabled)
		{
			AdView facebookAdView;
			if (getResources().getBoolean(R.bool.isTablet))
				facebookAdView = new AdView(MainTab.instance,
						"YOUR_FACEBOOK_STORES_PLACEMENT_ID",
						AdSize.BANNER_HEIGHT_90);
			else
				facebookAdView = new AdView(MainTab.instance,
						"YOUR_FACEBOOK_STORES_PLACEMENT_ID",
						AdSize.BANNER_HEIGHT_50);

			adContainer.addView(facebookAdView);

			// Initiate a request to load an ad.
			facebookAdView.loadAd();

			facebookAdView.setAdListener(new AdListener() {
				@Override
				public void onError(Ad ad, AdError error) {
					adContainer.setVisibility(View.GONE);
					// A failed Facebook load forces flowState back to 0.
					AppSettings.flowState = 0;
				}

				@Override
				public void onAdLoaded(Ad ad) {
					adContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdClicked(Ad ad) {
				}

				@Override
				public void onLoggingImpression(Ad ad) {
				}
			});
		}

		if(AppSettings.flowState == 0 && AppSettings.offersEnabled)
		{
		// Create the ad view and set the ad size and ad unit ID
		adView = new com.google.android.gms.ads.AdView(MainTab.instance);
	    adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
	    adView.setAdUnitId(AppSettings.adBannerId);
		adContainer.addView(adView);

			// Set the adListener
			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adContainer.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					// Uses the same click cooldown as the main screen's banner, logged under
					// "StoresBanner".
					if (AppSettings.bannerFrequency > 0) {
						AppSettings.bannerClickTime = System.currentTimeMillis();
						AppSettings.saveAdClicks(MainTab.instance);
						adContainer.setVisibility(View.GONE);
					}
					AppSettings.sendClickLog("StoresBanner");
				}
			});

	 // Create the ad request
    AdRequest.Builder builder = new AdRequest.Builder();
    // Ad requests from the listed device receive test ads.
    builder.addTestDevice("D49762B950F60C0B16719B9FBB97F583");
    AdRequest adRequest = builder.build();
    adView.loadAd(adRequest);
		}
		}catch (Exception e){ e.printStackTrace();}
		finally 				{
			AppSettings.toggleFlowState();
		}
	}
	
	/**
	 * The reply is split on ',' and element 0 is skipped. Each Banner takes the pair at i and i+1,
	 * so "x,a,b,c,d" gives (a,b) and (c,d). A trailing unpaired field, as in "x,a,b,c", makes i+1
	 * run past the array; the outer catch then skips binding the adapter. An empty reply splits
	 * into one element and adds nothing. Entries are appended to AppSettings.banners, not
	 * replacing it.
	 */
	public void onCompaniesLoaded(String conruns)
	{
		try{
			MainTab.instance.findViewById(R.id.progress_companies).setVisibility(View.GONE);
		}catch (Exception e) {}
		try {
			String[] supportedBanners = conruns.split(",");

			for(int i=1; i < supportedBanners.length; i+=2)
			{
				Banner newBan = new Banner(supportedBanners[i],
						supportedBanners[i+1]);
				if(isFavorite(newBan.id))
					newBan.favorite = true;
				AppSettings.banners.add(newBan);
			}
			
			// The adapter is given this fragment and the image options rather than the list
			// itself.
			this.adapter = new CategoriesGridAdapter(this, imageOptions);
			
			try{
				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Every text change reruns the adapter's filter. Returning false leaves
						// the SearchView's default handling in place.
						StoresFragment.this.adapter.getFilter().filter(newText);    

						return false;
					}  });
			}catch(Exception e){Log.d("Error", e.toString());}
			
			storesGrid.setAdapter(adapter);
			storesGrid.setTextFilterEnabled(true);	
    } catch (Exception e) {}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View rootView = inflater.inflate(
                R.layout.activity_categories_grid, container, false);
        
        try{
		      OffersApplication application = (OffersApplication) MainTab.instance.getApplication();
		      Tracker mTracker = application.getTracker();
		      mTracker.setScreenName("Stores Screen");
		      mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e) {e.printStackTrace();}
        
        storesGrid = (GridView) rootView.findViewById(R.id.gridView_categories);

        storesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // On clicking a store, the list of 
            	// its offers will be loaded
            	Intent offersInt = new Intent(MainTab.instance, CompOffersActivity.class);
            	// The clicked position is an index into the grid's current, possibly filtered, list.
            	offersInt.putExtra("market_id",  ((Banner) parent.getItemAtPosition(position)).id);
            	// market_id and market_name are the extras CompOffersActivity receives for the
            	// chosen store.
            	offersInt.putExtra("market_name", ((Banner) parent.getItemAtPosition(position)).name);
                startActivity(offersInt);

            }
        });
        
        searchView = (SearchView) rootView.findViewById(R.id.search_stores);
        

		// Empty image URIs show ic_empty and failed loads show ic_error. Images are cached in
		// memory and on disk, and EXIF orientation is applied.
		DisplayImageOptions.Builder optBuilder = new DisplayImageOptions.Builder();
		optBuilder.showImageForEmptyUri(R.drawable.ic_empty);
		optBuilder.showImageOnFail(R.drawable.ic_error);
		optBuilder.cacheInMemory(true);
		optBuilder.cacheOnDisk(true);
		optBuilder.considerExifParams(true);
		optBuilder.displayer(new SimpleBitmapDisplayer());
		imageOptions = optBuilder.build();
		
		// Whole minutes since the last banner click, compared against bannerFrequency as on the
		// main screen.
		long timeSinceLastEvokation = (System.currentTimeMillis() - AppSettings.bannerClickTime) / (1000 * 60);
		if(AppSettings.offersEnabled && timeSinceLastEvokation > AppSettings.bannerFrequency)
		{
			loadBannerAd(rootView);
		}
		

        // Request the stores list when none is loaded yet
        if(AppSettings.banners.size() == 0)
        {
    	   if(AppSettings.sessionKey == null || AppSettings.sessionKey.length() == 0)
    		   AppSettings.generateSessionKey();
      	Uri.Builder builder;
		builder = new Uri.Builder()
				.appendQueryParameter("pn", AppSettings.encodedSessionKey)
				.appendQueryParameter("en", AppSettings.englishFlag)
				.appendQueryParameter("mz", AppSettings.sessionKey);

		// The companies endpoint needs only the session fields and the language flag.
		new NetworkRequest(handler).postForm(AppSettings.baseUrl + getResources().getString(R.string.url) + "/andr/v2/companies_en.php",
		builder);
        } else {
			// The list is already loaded, so no request is sent and the cached banners are shown
			// at once: an empty reply adds no store, sets the adapter and connects the search box.
			rootView.findViewById(R.id.progress_companies).setVisibility(View.GONE);
			onCompaniesLoaded("");
		}

		return rootView;
    }
	
	@Override
	public void onDestroy()
	{
		// Only the Google banner is released here; the Facebook view is a local inside
		// loadBannerAd.
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}
	@Override
	  public void onPause() {
	    if (adView != null) {
	      // Pausing and resuming the Google banner along with the fragment follows the lifecycle
	      // calls the ads library expects.
	      adView.pause();
	    }
	    super.onPause();
	  }
	@Override
	  public void onResume() {
		    super.onResume();
		    if (adView != null) {
		      adView.resume();
		    }
		  }

}
