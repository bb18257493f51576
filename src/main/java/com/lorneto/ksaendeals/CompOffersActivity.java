/*
 * Lists the offers of one market, whose id and name come from the intent. onCreate ensures a
 * session key exists and posts a form request carrying the session key, language flag and market
 * id. A ResponseHandler bound to the main looper is given to that request. parseOffers turns a
 * '#'-delimited reply into Offer records, shows their count in the title and fills a one-column
 * RecyclerView. The screen may also load a banner ad under the same AppSettings rules as the
 * catalog grid, and pauses, resumes and destroys the Google banner with the activity's lifecycle.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.lorneto.ksaendeals.adapter.OffersAdapter;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Vector;

public class CompOffersActivity extends Activity {

	/**
	 * Built at field initialisation with the key "comp_offers" and the main looper, then handed to
	 * the NetworkRequest created in onCreate.
	 */
	ResponseHandler handler = new ResponseHandler(this, "comp_offers",
			Looper.getMainLooper());
	RecyclerView offersList;
	String marketId, marketName;
	/**
	 * Filled by parseOffers and never cleared here, so parsing a second reply appends to the
	 * existing entries.
	 */
	public Vector<Offer> offers = new Vector<Offer>();
	DisplayImageOptions imageOptions;
	/**
	 * Kept as a field only for the Google banner so onPause, onResume and onDestroy can reach it;
	 * the Facebook banner in loadBanner is a local variable.
	 */
	private com.google.android.gms.ads.AdView bannerAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_offers);

		Intent intent = getIntent();
		// market_id goes into the "md" request parameter; market_name is used in the screen name
		// and the title.
		marketId = intent.getStringExtra("market_id");
		marketName = intent.getStringExtra("market_name");

		try {
			com.google.android.gms.analytics.Tracker mGaTracker = ((OffersApplication) getApplication())
					.getTracker();
			mGaTracker.setScreenName(marketName + " Offers Screen");
			mGaTracker.send(new HitBuilders.ScreenViewBuilder().build());

		} catch (Exception e) {

			e.printStackTrace();
		}

		((TextView) findViewById(R.id.txt_title)).setTypeface(MainTab.arabicFont);
		
		offersList = (RecyclerView) findViewById(R.id.recyclerView_offersList);
		// A span count of 1 with vertical orientation lays the offers out as a single-column list.
		GridLayoutManager glm = new GridLayoutManager(this, 1);
		glm.setOrientation(GridLayoutManager.VERTICAL);
		offersList .setLayoutManager(glm);
		
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageForEmptyUri(R.drawable.ic_empty);
		optionsBuilder.showImageOnFail(R.drawable.ic_error);
		optionsBuilder.cacheInMemory(true);
		optionsBuilder.cacheOnDisk(true);
		optionsBuilder.considerExifParams(true);
		optionsBuilder.displayer(new RoundedBitmapDisplayer(20));
		imageOptions = optionsBuilder.build();
		

		// minutes since the last banner click
		long timeTaken = (System.currentTimeMillis() - AppSettings.bannerClickTime) / (60 * 1000);
		if (AppSettings.offersEnabled
				&& timeTaken > AppSettings.bannerFrequency)
			loadBanner();

		String pn = AppSettings.sessionKey;

		// A missing or empty session key is generated before the request, and sessionKey is read
		// again afterwards so the new value is sent.
		if (pn == null || pn.length() == 0) {
			AppSettings.generateSessionKey();
		}
		String languageFlag = AppSettings.englishFlag;
		String sessionKey = AppSettings.sessionKey;
		// Form fields: "pn" the encoded session key, "en" the language flag, "md" the market id,
		// "mz" the raw session key.
		Uri.Builder builder = new Uri.Builder().appendQueryParameter("pn",
				AppSettings.encodedSessionKey).appendQueryParameter("en",
				languageFlag).appendQueryParameter("md", marketId)
				.appendQueryParameter("mz", sessionKey);

		NetworkRequest req = new NetworkRequest(handler);
		// The full URL is the base URL, then the R.string.url resource, then the fixed script
		// path.
		String url = AppSettings.baseUrl + getResources().getString(R.string.url);
		url += "/andr/v2/comp_offers_en.php";
		req.postForm(url, builder);
	}

	/**
	 * Index 0 is a header and is skipped. Each record takes eight fields from index 1. Example:
	 * "h#a.jpg#T#S#3#D#E#N#t.jpg" yields one offer with pageCount 3.
	 */
	public void parseOffers(String data) {
		// The progress view is hidden before anything else, so it disappears even if the reply
		// then fails. Any exception, such as null data, is swallowed and leaves the list without
		// an adapter.
		try {
			findViewById(R.id.progress_comp_offers).setVisibility(View.GONE);

			// records follow a leading header, eight '#'-separated fields each
			String[] items = data.split("#");
			// Only whole records are read. String.split drops trailing empty fields, so a short
			// last record is left out.
			for (int k = 1; k + 7 < items.length; k += 8) {
				Offer l = new Offer();
				l.offerPath = items[k];
				l.title = items[k + 1];
				l.marketName = items[k + 2];
				try{
				// A page count that is not an integer falls back to 1, so "abc" gives pageCount 1
				// instead of dropping the record.
				l.pageCount = Integer.parseInt(items[k + 3]);
				}
				catch (NumberFormatException e) {
					l.pageCount = 1;
				}
				l.endDate = items[k + 4];
				l.views = items[k + 5];
				l.marketId = items[k + 6];
				l.thumbnail = items[k + 7];
				offers.add(l);
			}

			((TextView) findViewById(R.id.txt_title)).setText(getResources()
					.getString(R.string.storeOffers_prom)
					+ " " + marketName + " (" + offers.size() + ")");

			// The adapter is created once, after all records are parsed, and shares the same
			// offers vector and image options.
			OffersAdapter compOffersAdapter = new OffersAdapter(this, offers,imageOptions);
			offersList.setAdapter(compOffersAdapter);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// bannerAd stays null when no Google banner was created, such as when the Facebook branch
		// ran or offers are disabled.
		if (bannerAd != null) {
			bannerAd.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// The banner is destroyed before super.onDestroy so the ad view is released while the
		// activity still exists.
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	
	/**
	 * The container starts hidden and becomes visible only in an onAdLoaded callback. The local
	 * Facebook AdView shadows the bannerAd field, so only the Google view is stored for lifecycle
	 * calls.
	 */
	private void loadBanner() {
		final RelativeLayout container = (RelativeLayout) findViewById(R.id.FBADContainer1);
		container.setVisibility(View.GONE);
		try {
			if (AppSettings.interstitialState == 1) {
				if (AppSettings.fullscreenEnabled) {
					AdView bannerAd = null;
					if (getResources().getBoolean(R.bool.isTablet))
						bannerAd = new AdView(this,
								"YOUR_FB_PLACEMENT_ID",
								AdSize.BANNER_HEIGHT_90);
					else
						bannerAd = new AdView(this,
								"YOUR_FB_PLACEMENT_ID",
								AdSize.BANNER_HEIGHT_50);
					// Add the ad view to your activity layout
					container.addView(bannerAd);

					// Request an ad
					bannerAd.loadAd();
					bannerAd.setAdListener(new com.facebook.ads.AdListener() {

						@Override
						public void onError(Ad arg0, AdError arg1) {
							container.setVisibility(View.GONE);
							// After a Facebook error, later banner loads on any screen go to the
							// Google branch.
							AppSettings.interstitialState = 0;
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
			if(AppSettings.interstitialState == 0){
				if(AppSettings.offersEnabled){
						// Create a banner ad. The ad size and ad unit ID must be set before calling
				        // loadAd.
				        bannerAd = new com.google.android.gms.ads.AdView(this);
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
								// With a positive bannerFrequency, opening the ad records and
								// persists the click time and hides the banner. This delays
								// banners on screens that check that time.
								if(AppSettings.bannerFrequency>0){
								AppSettings.bannerClickTime=System.currentTimeMillis();
								AppSettings.saveAdClicks(MainTab.instance);
								container.setVisibility(View.GONE);
								}
								// The click is logged under this screen's tag whether or not
								// bannerFrequency is set.
								AppSettings.sendClickLog("SelectedStoreBanner");
							}
						});

				        // Request an ad
				        AdRequest adRequest = new AdRequest.Builder().build();
				        bannerAd.loadAd(adRequest);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs whether the banner was created or an exception was caught.
			AppSettings.toggleFlowState();
		}

	}

}
