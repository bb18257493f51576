/*
 * Shows the pages of one offer as a grid of thumbnails and, when a page is tapped, closes both
 * this grid and the running CatalogActivity, then opens a new CatalogActivity at that page. The
 * offer comes in through the "selected_offer" intent extra. Its path and page count feed
 * ImageGridAdapter, and the same offer is passed back on tap. On creation the screen also sends a
 * Google Analytics screen view. It may load a banner ad, chosen and rate-limited by static
 * AppSettings fields that other screens also read and write.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.ksaendeals.adapter.ImageGridAdapter;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CatalogGridActivity extends Activity {
	
	
	/**
	 * Read from the intent in onCreate; its offerPath and pageCount size the grid, and it is
	 * forwarded unchanged to CatalogActivity on tap.
	 */
	private Offer offer;
	GridView gridView;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_grid);

		try {
			Tracker mGaTracker = ((OffersApplication) getApplication())
					.getTracker();
			mGaTracker.setScreenName("All Photos Screen");
			mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // minutes since the last banner click
        long timeTaken=(System.currentTimeMillis()-AppSettings.bannerClickTime)/(60*1000);
		// Minutes are whole because of integer division: a click 125000 ms ago gives 2, so with
		// bannerFrequency 2 no banner loads (2 > 2 is false) until a full third minute passes.
		if(AppSettings.offersEnabled &&  timeTaken>AppSettings.bannerFrequency)
			loadBanner();
		
		// The extra must be present; offer is dereferenced when the adapter is built, with no null
		// check.
		offer = (Offer)getIntent().getSerializableExtra("selected_offer");
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.ic_empty);
		optionsBuilder.showImageOnFail(R.drawable.ic_error);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		// Failed or empty URIs show the placeholder drawables; loaded images are cached in memory
		// and on disk and drawn with 20-pixel rounded corners.
		optionsBuilder.displayer(new RoundedBitmapDisplayer(20));
		DisplayImageOptions imageOptions = optionsBuilder.build();
                
		((TextView) findViewById(R.id.txt_photos_grid_title)).setTypeface(MainTab.arabicFont);

        gridView = (GridView) findViewById(R.id.gridView1);
        // The grid shows one cell per page, pageCount in all, built from offerPath.
        gridView.setAdapter(new ImageGridAdapter(this,offer.offerPath, offer.pageCount,imageOptions));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long id) {
				// This grid and the existing CatalogActivity, reached through its static instance,
				// which must be non-null, are both finished first. The new CatalogActivity opened
				// next is then the only catalog screen, starting at the zero-based grid position.
				finish();
				CatalogActivity.instance.finish();
				Intent intent = new Intent(CatalogGridActivity.this,
						CatalogActivity.class);
				intent.putExtra("curPageIndex", position);
				intent.putExtra("selected_offer", offer);
				startActivity(intent);
			}
		});

	}

	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so Analytics sees this screen's visible span.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * The container stays hidden until an ad actually loads, so a failed request never leaves an
	 * empty gap in the layout.
	 */
	private void loadBanner() {
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.FBADContainer2);
		container.setVisibility(View.GONE);
		try{
			// The Facebook banner is used only when interstitialState is 1 and full-screen ads are
			// enabled; the tablet resource flag picks the 90-high size over the 50-high one.
			if (AppSettings.interstitialState == 1) {
				if (AppSettings.fullscreenEnabled) {
					AdView bannerAd=null;
					if(getResources().getBoolean(R.bool.isTablet))
						 bannerAd = new AdView(this, "YOUR_FB_PLACEMENT_ID",AdSize.BANNER_HEIGHT_90);
					else
						 bannerAd = new AdView(this, "YOUR_FB_PLACEMENT_ID",AdSize.BANNER_HEIGHT_50);
				        // Add the ad view to your activity layout
				        container.addView(bannerAd);
				        
				        // Request an ad
				        bannerAd.loadAd();
				        bannerAd.setAdListener(new com.facebook.ads.AdListener() {
				            

							@Override
							public void onError(Ad arg0, AdError arg1) {
								container.setVisibility(View.GONE);
								// A Facebook failure switches interstitialState to 0, so the next
								// banner request from any screen takes the Google branch.
								AppSettings.interstitialState=0;
							}

							

							@Override
							public void onAdLoaded(Ad arg0) {
								container.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoggingImpression(Ad arg0) {
								
							}

							@Override
							public void onAdClicked(Ad arg0) {
								
							}
						});
				        
				}
			}
			// The Google banner is requested only when interstitialState is 0 and offers are
			// enabled.
			if(AppSettings.interstitialState == 0){
				if(AppSettings.offersEnabled){
				        // Create a banner ad. The ad size and ad unit ID must be set before calling
				        // loadAd.
				        com.google.android.gms.ads.AdView bannerAd = new com.google.android.gms.ads.AdView(this);
				        bannerAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
				        bannerAd.setAdUnitId(AppSettings.adBannerId);

				        // Add the ad view to your activity layout
				        container.addView(bannerAd);
				        
				        bannerAd.setAdListener(new AdListener() {

							@Override
							public void onAdLoaded() {
								super.onAdLoaded();
								container.setVisibility(View.VISIBLE);
							}

							@Override
							public void onAdOpened() {
								super.onAdOpened();
								// Opening the ad counts as a click. With a positive
								// bannerFrequency it stores and persists the click time, which the
								// minute check in onCreate uses to hold off banners, and hides
								// this one. The click log is sent either way.
								if(AppSettings.bannerFrequency>0){
								AppSettings.bannerClickTime=System.currentTimeMillis();
								AppSettings.saveAdClicks(MainTab.instance);
								container.setVisibility(View.GONE);
								}
								AppSettings.sendClickLog("CatalogGridBanner");
							}
						});

				        // Request an ad
				        AdRequest adRequest = new AdRequest.Builder().build();
				        bannerAd.loadAd(adRequest);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs after every banner attempt, including when an exception was caught.
			AppSettings.toggleFlowState();
		}

	}
}
