/*
 * Shows a horizontal list of offers inside the activity held in MainTab.instance, together with
 * share buttons and a banner ad. onCreateView sets up the list and uses
 * MainTab.instance.newestVisible to choose a request: either to the favorites endpoint or to the
 * filtered endpoint, both sent through NetworkRequest with this fragment's ResponseHandler.
 * onOffersLoaded takes a raw '#'-separated reply and rebuilds the shared AppSettings.offers list
 * that the adapter displays, and refreshOffers empties that list and sends the request again.
 * AppSettings flags and the minutes since the last banner click decide whether a Google or a
 * Facebook banner is shown. Every share path logs an analytics event before it starts a chooser.
 */
package com.lorneto.ksaendeals;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.ksaendeals.adapter.OfferAdapter;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;

import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Created on the first onOffersLoaded call and bound to the shared AppSettings.offers list, so
	 * later loads only refill that list and notify the adapter.
	 */
	OfferAdapter adapter;
	RecyclerView recyclerView;
	ProgressBar progressBar;
	LinearLayout menuButtons;
	/**
	 * Set only by loadFacebookBanner and kept so that onDestroy can release it.
	 */
	private com.facebook.ads.AdView facebookAdView;
	private AdView googleAdView;
	/**
	 * Built when the fragment object is created, with this fragment, the tag "MainTab" and the
	 * main looper, and passed to every NetworkRequest this fragment sends.
	 */
	ResponseHandler handler = new ResponseHandler(this, "MainTab", Looper.getMainLooper());
	/**
	 * Assigned in onCreateView from the application object and null before that.
	 */
	public Tracker tracker;

	private void loadFavoriteOffers()
	{
		// A session key is generated on first use so that the pn and mz fields are never sent
		// unset; both load methods repeat this check.
		if(AppSettings.sessionKey == null || AppSettings.sessionKey.length() == 0)
	  	 AppSettings.generateSessionKey();
      Uri.Builder builder;
      // The builder carries only form fields, not a full URI; postForm receives it together with
      // the URL.
      builder = new Uri.Builder()
              .appendQueryParameter("pn", AppSettings.encodedSessionKey)
              .appendQueryParameter("mz", AppSettings.sessionKey)
              .appendQueryParameter("ids", AppSettings.favoritesRaw)
              .appendQueryParameter("en", AppSettings.englishFlag)
              .appendQueryParameter("city", AppSettings.selectedCity);
      // The endpoint is AppSettings.baseUrl followed by the R.string.url resource and a fixed
      // script path. The raw favorites string goes in ids and the selected city goes in city.
      new NetworkRequest(handler).postForm(AppSettings.baseUrl + MainTab.instance.getResources().getString(R.string.url) + "/andr/v2/fav_maroffers.php", builder);
	}
	
	private void loadFilteredOffers()
	{
		if(AppSettings.sessionKey == null || AppSettings.sessionKey.length() == 0)
      	 AppSettings.generateSessionKey();
       Uri.Builder builder;
       // Unlike the favorites request, this one sends the city under ci and a fixed category of
       // "1".
       builder = new Uri.Builder()
               .appendQueryParameter("pn", AppSettings.encodedSessionKey)
               .appendQueryParameter("ci", AppSettings.selectedCity)
               .appendQueryParameter("cat", "1")
               .appendQueryParameter("en", AppSettings.englishFlag)
               .appendQueryParameter("mz", AppSettings.sessionKey);
		// getResources() here is the fragment's own, so this call needs the fragment attached to
		// an activity; the favorites request reads resources through MainTab.instance instead.
		new NetworkRequest(handler).postForm(AppSettings.baseUrl + getResources().getString(R.string.url) + "/andr/v2/moffers_filter.php", builder);
	}
	 /**
	  * Returns true once a matching app is found and its chooser is started. Returns false when no
	  * text/plain handler has a package or activity name containing to, and onClick then shows a
	  * toast. Only the app names are lowercased, so to must be lowercase to match: "face" matches
	  * a package name that contains "face".
	  */
	 private boolean shareToApp(String to)
	    {
    	      // Track the share action
    	      try{
    	      // Tracking sits in its own try, so a failure there, such as a null tracker, still
    	      // lets sharing go ahead.
    	      HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
    	      eventBuilder.setCategory("Action");
    	      eventBuilder.setAction("Share_App_Bar_" + to);
    	      tracker.send(eventBuilder.build());}catch (Exception e) {e.printStackTrace();}
		 	  Intent share = new Intent(android.content.Intent.ACTION_SEND);
	          share.setType("text/plain");
	          String playLink = "http://play.google.com/store/apps/details?id=" + MainTab.instance.getPackageName();

	          // Look for an application which handles text/plain
	          // and whose name matches the requested target
	          PackageManager pm = MainTab.instance.getPackageManager();
	          // Flag 0 lists every activity that accepts the text/plain intent. The first one in
	          // the package manager's order whose names contain to is picked.
	          List<ResolveInfo> activityList = pm.queryIntentActivities(share, 0);

	          if(!activityList.isEmpty())
	          for(ResolveInfo app : activityList)
	            {
	            	Log.i("resInfo", app.activityInfo.name.toLowerCase() + "Pack= " + app.activityInfo.packageName.toLowerCase());
	            	if((app.activityInfo.packageName.toLowerCase().contains(to) || app.activityInfo.name.toLowerCase().contains(to)))
	            	{
	            		share.putExtra(android.content.Intent.EXTRA_SUBJECT, MainTab.instance.getResources().getString(R.string.share_subject));
	            		share.putExtra(android.content.Intent.EXTRA_TEXT,MainTab.instance.getResources().getString(R.string.share_body) + " \n " + playLink);
	            		// setPackage limits the intent to the matched package, so the chooser
	            		// offers only that app's share targets.
	            		share.setPackage(app.activityInfo.packageName);
	            		startActivity(Intent.createChooser(share, "Share"));
	            		return true;
	            	}
	            }
	          return false;
	    }
	 /**
	  * Does nothing on small screens. Otherwise it puts a new banner into adViewContainer in place
	  * of whatever was there. Any exception is printed and no banner is shown.
	  */
	 private void loadGoogleBanner(final View view) {
	try{
	 Configuration configuration = MainTab.instance.getResources().getConfiguration();
	 int screenSize = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	 if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
	 {
		return;
	 }
	 
	final LinearLayout adContainer = (LinearLayout) view.findViewById(R.id.adViewContainer);
	// The container stays hidden until onAdLoaded, so a banner that fails to load leaves no empty
	// slot.
	adContainer.setVisibility(View.GONE);
	
	// Create the ad view and set the ad size and ad unit ID
	googleAdView = new AdView(MainTab.instance);
    googleAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
    googleAdView.setAdUnitId(AppSettings.adBannerId);
	// Clearing first keeps banners from earlier calls, or a Facebook banner, from stacking in the
	// same container.
	adContainer.removeAllViews();
	adContainer.addView(googleAdView);
	

		// Set the adListener
		googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded(); 
				adContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAdFailedToLoad(int i)
			{
				super.onAdFailedToLoad(i);
				// This callback falls back to the Facebook banner when facebookMainBannerEnabled is set.
				if(AppSettings.facebookMainBannerEnabled)
					loadFacebookBanner(view);
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				// When a cooldown is set, the click time is saved and persisted, so onCreateView
				// skips the Google banner until bannerFrequency minutes have passed; the banner is
				// also hidden at once. The click is logged either way.
				if (AppSettings.bannerFrequency > 0) {
					AppSettings.bannerClickTime = System.currentTimeMillis();
					AppSettings.saveAdClicks(MainTab.instance);
					adContainer.setVisibility(View.GONE);
				}
				AppSettings.sendClickLog("GeneralBanner");
			}
		});

 // Create the ad request
AdRequest.Builder builder = new AdRequest.Builder();
// Ad requests from the listed device receive test ads instead of live ones.
builder.addTestDevice("321b9715b8b8f7b0cbb81198cae8901a");
AdRequest adRequest = builder.build();
googleAdView.loadAd(adRequest);
	 }catch(Exception e)
	{ e.printStackTrace(); }
	}
	
	 /**
	  * Returns at once in landscape and on small screens. The container is found through the
	  * activity's view hierarchy via MainTab.instance, not through the view that is passed in.
	  */
	 private void loadFacebookBanner(View view) {
	 if(MainTab.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	 {
    	 return;
     }
	 
	 Configuration configuration =  MainTab.instance.getResources().getConfiguration();
	 int screenSize = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	 if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL)
	 {
		return;
	 }
	 
    	// Find the Ad Container
    	final LinearLayout adContainer = (LinearLayout) MainTab.instance.findViewById(R.id.adViewContainer);
    		 
    	 // Instantiate an AdView view
    	 if(MainTab.instance.getResources().getBoolean(R.bool.isTablet))
    		 facebookAdView = new com.facebook.ads.AdView(MainTab.instance, "YOUR_FACEBOOK_MAIN_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);
    	 else
    		 facebookAdView = new com.facebook.ads.AdView(MainTab.instance, "YOUR_FACEBOOK_MAIN_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
    		 
	 adContainer.removeAllViews();
	
	 // Add the ad view to your activity layout

	 adContainer.addView(facebookAdView);
	
	 // Initiate a request to load an ad.
	 facebookAdView.loadAd();
	
	 facebookAdView.setAdListener(new com.facebook.ads.AdListener() {	
	 @Override
	 public void onError(Ad ad, AdError error) {
	 }

	 @Override
	 public void onAdLoaded(Ad ad) {
		 // Only a successful load shows the container; onError leaves its visibility as it is.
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
	 
	 /**
	  * Hides the progress view, then replaces AppSettings.offers with the parsed reply and
	  * switches between the list and the empty message. The whole body sits in one try, so any
	  * exception, such as a null getActivity() after detach, is printed and the remaining updates
	  * are skipped.
	  */
	 public void onOffersLoaded(String offs)
	 {
		 try{
		 MainTab.instance.findViewById(R.id.progress_main).setVisibility(View.GONE);
		  // Clearing first makes the list hold only the latest reply, never the previous load as
		  // well.
		  AppSettings.offers.clear();
		 String[] supportedOffers = offs.split("#");

		 // The reply is split on '#'. Element 0 is skipped, and each offer takes 8 consecutive
		 // fields: path, title, market name, page count, end date, views, market id, thumbnail. 17
		 // elements give two offers, from indexes 1-8 and 9-16; a short last record is left out.
		 for(int i=1; i + 7 < supportedOffers.length; i+=8)
		 {
			 Offer newOff = new Offer();
			 newOff.offerPath = supportedOffers[i];
			 newOff.title = supportedOffers[i+1];
			 
			 newOff.marketName = supportedOffers[i+2];
			 try{
				 newOff.pageCount = Integer.parseInt(supportedOffers[i+3]);
			 } catch (NumberFormatException e)
			 {
				// A page count that is not a number falls back to 1.
				newOff.pageCount = 1;  
			 }
			 newOff.endDate = supportedOffers[i+4];
			 newOff.views = supportedOffers[i+5];
			 newOff.marketId = supportedOffers[i+6];
			 newOff.thumbnail = supportedOffers[i+7];
			
			 AppSettings.offers.add(newOff);
		 }
		 
		 // The adapter is created once; later replies only refill the same list object and notify
		 // the adapter.
		 if (adapter == null) {
			 adapter = new OfferAdapter(AppSettings.offers);			
			 recyclerView.setAdapter(adapter);
			 } 
		 adapter.notifyDataSetChanged();	
		 // An empty result hides the list and shows txt_pref_empty. That branch does not touch the
		 // share layout.
		 if(AppSettings.offers.size() == 0)
		 {
       		getActivity().findViewById(R.id.recyclerView).setVisibility(View.GONE);
       		getActivity().findViewById(R.id.txt_pref_empty).setVisibility(View.VISIBLE);

		 }
		 else
		 {
      		getActivity().findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
      		getActivity().findViewById(R.id.txt_pref_empty).setVisibility(View.GONE);
      		// The share bar appears only after at least one offer has loaded.
      		getActivity().findViewById(R.id.layout_mainshare).setVisibility(View.VISIBLE);
		 }
		 }catch (Exception e) {e.printStackTrace();}
	 }

	 /**
	  * Clears the list, then reloads from the favorites endpoint when newestVisible is set,
	  * otherwise from the filtered endpoint. No request is sent once the fragment has no activity.
	  */
	 public void refreshOffers()
     {	
		 try{
		 // progressBar is assigned in onCreateView, so before that only the reload runs, without
		 // the spinner.
		 if(progressBar != null)
			 progressBar.setVisibility(View.VISIBLE);
		  AppSettings.offers.clear();
		  adapter.notifyDataSetChanged();
		  if(getActivity() != null)
		  {
    	  if(MainTab.instance.newestVisible)
    	  {
    		 loadFavoriteOffers();
    	  }
    	  else
    	  {
    		 loadFilteredOffers();
    	  }
		  }
		 }catch (Exception e) {e.printStackTrace();}
     }
	 
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onClick(View v) {
		// Each social button passes a lowercase substring to shareToApp and shows its own
		// not-found toast when that returns false. The share-all button instead opens a chooser
		// over every text/plain app.
		switch(v.getId())
		{
		case R.id.img_main_share_all:
			shareApp();
			break;
		case R.id.img_main_share_face:
			if(!shareToApp("face"))
				Toast.makeText(MainTab.instance, MainTab.instance.getResources().getString(R.string.share_face_nf), Toast.LENGTH_LONG).show();
			break;
		case R.id.img_main_share_whats:
		
			if(!shareToApp("what"))
				Toast.makeText(MainTab.instance,  MainTab.instance.getResources().getString(R.string.share_whats_nf), Toast.LENGTH_LONG).show();
			break;
		case R.id.img_main_share_twit:
			if(!shareToApp("twi"))
				Toast.makeText(MainTab.instance,  MainTab.instance.getResources().getString(R.string.share_twit_nf), Toast.LENGTH_LONG).show();
			break;
		case R.id.img_main_share_gplus:
			if(!shareToApp("plus"))
				Toast.makeText(MainTab.instance,  MainTab.instance.getResources().getString(R.string.share_gplus_nf), Toast.LENGTH_LONG).show();
			break;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// The tracker has to be in place before any share tap, because both share methods send an
		// event through it.
		tracker = ((OffersApplication) MainTab.instance.getApplication()).getTracker();

		
		progressBar = (ProgressBar) v.findViewById(R.id.progress_main);
		recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MainTab.instance, 
                LinearLayoutManager.HORIZONTAL, false);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(mLayoutManager);
        
		// With favorites selected and favoritesRaw blank, no request is sent. Instead a prompt
		// appears whose button calls MainTab.instance.showMarketsTab so the user can pick markets.
		if(MainTab.instance.newestVisible)
	  	{
	   	   String savedFavOffers = AppSettings.favoritesRaw;

	  	   if(savedFavOffers.trim().equals(""))
       	   {
	       		v.findViewById(R.id.recyclerView).setVisibility(View.GONE);
	       		v.findViewById(R.id.progress_main).setVisibility(View.GONE);
	       		v.findViewById(R.id.layout_prefQues).setVisibility(View.VISIBLE);
      	   		v.findViewById(R.id.layout_add_pref).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainTab.instance.showMarketsTab();
					}
				});
       	   }
	       else
	       {
	      		v.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
	      		v.findViewById(R.id.progress_main).setVisibility(View.VISIBLE);
	      		v.findViewById(R.id.layout_prefQues).setVisibility(View.GONE);
      		   loadFavoriteOffers();
	       }
  	}
  	else
  	{
  		v.findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
  		v.findViewById(R.id.progress_main).setVisibility(View.VISIBLE);
  		v.findViewById(R.id.layout_prefQues).setVisibility(View.GONE);
  		 loadFilteredOffers();
  	}
		// All five share images route to this fragment's onClick, which tells them apart by view
		// id.
		v.findViewById(R.id.img_main_share_face).setOnClickListener(this);
		v.findViewById(R.id.img_main_share_whats).setOnClickListener(this);
		v.findViewById(R.id.img_main_share_twit).setOnClickListener(this);
		v.findViewById(R.id.img_main_share_gplus).setOnClickListener(this);
		v.findViewById(R.id.img_main_share_all).setOnClickListener(this);
		menuButtons = (LinearLayout) v.findViewById(R.id.layout_menu_btns);
	

		 // Banners only in portrait. The Google banner is used when enabled and the click cooldown
		 // in minutes has passed; otherwise the Facebook banner is used if facebookMainBannerEnabled is set.
		 if(!MainTab.instance.isLandscape)
		 {
    		// The value is in whole minutes because of integer division: 119,999 ms gives 1. With
    		// a bannerFrequency of 20, a last click 30 minutes ago gives 30 > 20 and loads the
    		// Google banner. A bannerClickTime of 0 gives a very large value, so the banner loads.
    		long timeSinceLastEvokation = (System.currentTimeMillis() - AppSettings.bannerClickTime) / (1000 * 60);
    		if(AppSettings.bannersEnabled && timeSinceLastEvokation > AppSettings.bannerFrequency)
              		loadGoogleBanner(v);
    		else if(AppSettings.facebookMainBannerEnabled)
    		{
    			try{
                    // Any exception from the Facebook banner is dropped here without a log.
                    loadFacebookBanner(v);    				
    			}catch (Exception e) { }
    		}
		}
		return v;
	}
	@Override
	public void onDestroy() {
	 // Only the Facebook view is destroyed here.
	 if(facebookAdView!=null)
		    facebookAdView.destroy();
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	
/**
 * Unlike shareToApp, no package is set, so the chooser lists every app that accepts text/plain;
 * its title comes from share_title2.
 */
public void shareApp()
{
    // Track the share action
    try{
    HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
    eventBuilder.setCategory("Action");
    eventBuilder.setAction("Share_App_Bar");
    tracker.send(eventBuilder.build());}catch (Exception e) {e.printStackTrace();}
	String playLink = "http://play.google.com/store/apps/details?id=" + MainTab.instance.getPackageName();
	Intent sendIntent = new Intent();
	sendIntent.setAction(Intent.ACTION_SEND);
	sendIntent.putExtra(Intent.EXTRA_SUBJECT, MainTab.instance.getResources().getString(R.string.share_subject));
	sendIntent.putExtra(Intent.EXTRA_TEXT,MainTab.instance.getResources().getString(R.string.share_body) + " \n " + playLink);
	sendIntent.setType("text/plain");
	startActivity(Intent.createChooser(sendIntent,  MainTab.instance.getResources().getString(R.string.share_title2)));
}
}
