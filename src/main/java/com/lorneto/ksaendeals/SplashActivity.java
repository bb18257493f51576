/*
 * Acts as the startup screen: it loads the saved preferences, applies an Arabic font, then starts
 * three text requests (a config POST, the city list and the public IP) whose replies go to
 * ResponseHandlers on the main looper. The static instance lets other code reach this screen.
 * openMainTab finishes it and starts MainTab, and setStatusText updates the status label.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.Encryptor;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;

public class SplashActivity extends Activity{		
	TextView statusView;
	Typeface typeface;
	/**
	 * Set in onCreate to the most recently created splash screen.
	 */
	public static SplashActivity instance;
	
	// Handler for retrieving config settings
	ResponseHandler settingsHandler = new ResponseHandler(this, "Settings",  Looper.getMainLooper());
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		instance=this;
		
		// This must run before the language check and loadConfig, because both read AppSettings
		// values it loads, such as firstRun.
		AppSettings.initPreferences(this);
		
		// englishLanguage is read after initPreferences, so it is the saved language.
		if(AppSettings.englishLanguage) ((ImageView)findViewById(R.id.img_splash)).setImageResource(R.drawable.splash); 
		
		// Font face for arabic text
		typeface= Typeface.createFromAsset(getAssets(), "fonts/DroidSansArabic.ttf");
		statusView = (TextView) findViewById(R.id.txt_offact_similar);
		statusView.setTypeface(typeface);
		((TextView) findViewById(R.id.txt_splash_title)).setTypeface(typeface);
		
		// Load config settings from server
		loadConfig();
		
		// Fetch the public IP address
		fetchPublicIp();
		
		
	}
	
	// Request the public IP address of the device
	private void fetchPublicIp(){
		// Handler for retrieving public IP address
		ResponseHandler ipHandler = new ResponseHandler(MainTab.instance, "getIP",  Looper.getMainLooper());
		NetworkRequest networkRequest = new NetworkRequest(ipHandler);
		networkRequest.fetchText(AppSettings.ipServiceUrl);
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	private void loadConfig(){
		// Get  App Settings from Server through a POST request
		int firstRunFlag = (AppSettings.firstRun)?1:0;
		// The language flag is sent as "true" whatever language was saved.
		AppSettings.englishFlag="true";
		AppSettings.plainSessionInput=this.getPackageName();		
		// Each launch makes a new 16-character key; the package name is encrypted with it, and the
		// result and the key are sent as pn and mz.
		AppSettings.sessionKey = AppSettings.randomString(16);	
		
		Encryptor encryptor = new Encryptor(AppSettings.sessionKey);
		try {					
			// If encryption throws, encodedSessionKey keeps whatever value it held before.
			AppSettings.encodedSessionKey = Encryptor.bytesToString(encryptor.encrypt(AppSettings.plainSessionInput));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Uri.Builder builder =  new Uri.Builder()
		.appendQueryParameter("pn", AppSettings.encodedSessionKey)
		.appendQueryParameter("n",""+firstRunFlag)
		.appendQueryParameter("en", AppSettings.englishFlag)
		.appendQueryParameter("mz", AppSettings.sessionKey);
		
		NetworkRequest networkRequest = new NetworkRequest(settingsHandler);
		networkRequest.postForm(AppSettings.baseUrl+this.getResources().getString(R.string.url)+"/andr/config/config_en4.php", builder);
		
		// The city list is fetched as a separate request with its own handler, so its reply may
		// arrive before or after the config reply.
		networkRequest = new NetworkRequest(new ResponseHandler(SplashActivity.this, "Cities",  Looper.getMainLooper()));
		networkRequest.fetchText(AppSettings.baseUrl+this.getResources().getString(R.string.url)+"/andr/cities.php");
	}
	
	
	// Open MainTab Activity

	public void openMainTab(){
		// finish and startActivity both take effect after this method returns, so the splash
		// screen leaves the back stack as MainTab opens.
		this.finish();
		Intent intent=new Intent(this,MainTab.class);
		this.startActivity(intent);		
	}
	
	 public void setStatusText(String statusText){
	        // The null check covers calls that arrive before onCreate has set statusView.
	        if(statusView!=null)statusView.setText(statusText);
	 }

}
