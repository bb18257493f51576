/*
 * Installs MultiDex when the base context is attached, and lazily creates one shared analytics
 * tracker that activities fetch.
 */
package com.lorneto.ksaendeals;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class OffersApplication extends MultiDexApplication {
	private Tracker tracker;
	
	/**
	 * Synchronized so concurrent first calls build a single tracker; if creation throws before
	 * assignment, null is returned and the next call tries again.
	 */
	public synchronized Tracker getTracker(){
		if(tracker!=null) return tracker;
		
		try{
			GoogleAnalytics gai = GoogleAnalytics.getInstance(this);
			tracker=gai.newTracker(R.xml.app_tracker);
	        tracker.enableAdvertisingIdCollection(true);
		}catch(Exception e){e.printStackTrace();}		
		return tracker;
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

}
