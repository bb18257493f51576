/*
 * Runs the exit confirmation screen, with yes, no, our-apps and rate options routed through one
 * click handler. Yes tries to show an exit interstitial owned by MainTab.instance; when one shows,
 * its close or dismiss callback finishes the app, otherwise the app finishes at once. The other
 * options go back, open the developer page or open the store listing, logging Firebase events for
 * those two. This screen and MainTab share static state: the running MainTab, its rate dialog, its
 * interstitials and the Arabic font.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorneto.ksaendeals.network.AppSettings;

public class ExitActivity extends Activity implements View.OnClickListener,
		InterstitialAdListener {

	/**
	 * Dismisses the rate dialog, finishes MainTab and then this activity. Exceptions are
	 * swallowed, so a throw part-way skips the remaining steps.
	 */
	private void finishAll() {
		try {
			if (MainTab.rateDialog != null)
				MainTab.rateDialog.dismiss();
			if (MainTab.instance != null)
				MainTab.instance.finish();
			finish();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Returns true only when an ad was actually shown. The exitInterstitialEnabled ad is checked before the
	 * Facebook one. A null MainTab.instance throws, is caught, and yields false.
	 */
	private boolean showInterstitial() {
		try {
			if (AppSettings.exitInterstitialEnabled) {
				if (MainTab.instance.googleInterstitialAd.isLoaded()) {
					MainTab.instance.googleInterstitialAd.show();
					return true;
				}
			}
			// Reached when the Google exit ad is disabled or not yet loaded.
			if (AppSettings.facebookExitInterstitialEnabled) {
				if (MainTab.instance.interstitialAd.isAdLoaded()) {
					MainTab.instance.interstitialAd.show();
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.activity_exit);
			analytics=FirebaseAnalytics.getInstance(this);

			// Both callbacks end in finishAll, so closing the shown ad completes the exit. The
			// Facebook listener is attached whenever facebookExitInterstitialEnabled is set, since showInterstitial
			// falls back to that ad when the first one is not loaded.
			if (AppSettings.exitInterstitialEnabled) {
				try {
					// Wrapped in its own try so a missing MainTab or ad does not stop the rest of
					// the layout setup.
					MainTab.instance.googleInterstitialAd
							.setAdListener(new AdListener() {

								@Override
								public void onAdClosed() {
									super.onAdClosed();
									finishAll();
								}

								@Override
								public void onAdLeftApplication() {
									super.onAdLeftApplication();
									finishAll();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (AppSettings.facebookExitInterstitialEnabled) {
				if (MainTab.instance.interstitialAd!=null) {
					MainTab.instance.interstitialAd
							.setAdListener(this);
				}
			}

			TextView useTimes = (TextView) findViewById(R.id.txt_adwith_7);
			useTimes.setTypeface(MainTab.arabicFont);
			
			((TextView) findViewById(R.id.txt_exit_yes)).setTypeface(MainTab.arabicFont);
			((TextView) findViewById(R.id.txt_exit_no)).setTypeface(MainTab.arabicFont);
			
			((TextView) findViewById(R.id.txt_exit_ourapps)).setTypeface(MainTab.arabicFont);
			((TextView) findViewById(R.id.txt_exit_rate)).setTypeface(MainTab.arabicFont);
			// All four options share onClick, which branches on the view id.
			findViewById(R.id.layout_exit_no).setOnClickListener(this);
			findViewById(R.id.layout_exit_yes).setOnClickListener(this);
			findViewById(R.id.layout_exit_rate).setOnClickListener(this);
			findViewById(R.id.layout_exit_ourapps).setOnClickListener(this);
			
			// The rate option appears only once openCounter reaches 5.
			if(AppSettings.openCounter>=5){
				findViewById(R.id.layout_exit_rate).setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	
	private FirebaseAnalytics analytics;
	/**
	 * Tries the store app's market URI first and falls back to the web store page when no activity
	 * can handle it.
	 */
	private void openStoreListing(){
		String packageName=getPackageName();
		
		Uri uri = Uri.parse("market://details?id=" + packageName );
		Intent goToMarket = new Intent( Intent.ACTION_VIEW,uri );
		try {
		startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
		startActivity(new Intent(Intent.ACTION_VIEW,
		Uri.parse("http://play.google.com/store/apps/details?id=" + packageName )));
		}
	}
	
	@Override
	public void onClick(View v) {
		// One Bundle is shared by the branches and the catch block for the logged event's "Code"
		// value.
		Bundle b = new Bundle();
		try {
			switch (v.getId()) {
			// When an ad is shown this returns without finishing; the ad listener's close callback
			// finishes the app. Otherwise it falls through to finishAll.
			case R.id.layout_exit_yes:
				if (showInterstitial())
					return;
				break;
			// No only closes this screen and returns before finishAll, leaving MainTab running.
			case R.id.layout_exit_no:
				onBackPressed();
				return;
			// Opens the developer page through MainTab, then the finishAll below also ends
			// MainTab.
			case R.id.layout_exit_ourapps:
				b.putString("Code","OurApps");
				analytics.logEvent("Exit_OurApps",b);
				onBackPressed();
				MainTab.instance.openDeveloperPage();
				break;
			case R.id.layout_exit_rate:
				b.putString("Code","Rate");
				analytics.logEvent("Exit_Rate",b);
				onBackPressed();
				openStoreListing();
				break;
			// Clicks from any other view are ignored.
			default:
				return;
			}
			finishAll();

		} catch (Exception e) {
			// Any failure is logged with the exception text and the app still finishes.
			b.putString("Code",e.toString());
			analytics.logEvent("Exit_Exception",b);
			finishAll();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		getPackageName();

	}

	@Override
	public void onError(Ad ad, AdError error) {
		
		
	}

	@Override
	public void onAdLoaded(Ad ad) {
		
		
	}

	@Override
	public void onInterstitialDisplayed(Ad ad) {
		
		
	}

	/**
	 * Ends MainTab and this screen once the Facebook exit ad is dismissed.
	 */
	@Override
	public void onInterstitialDismissed(Ad ad) {
		// The rate dialog exists only once MainTab has shown it; MainTab.instance must be set.
		if (MainTab.rateDialog != null)
			MainTab.rateDialog.dismiss();
		MainTab.instance.finish();
		finish();
	}

	@Override
	public void onAdClicked(Ad ad) {
		
		
	}

	@Override
	public void onLoggingImpression(Ad arg0) {
		
	}
}
