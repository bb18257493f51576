/*
 * Builds an informational screen whose labels are restyled with the shared MainTab.arabicFont, and
 * routes taps on three layouts through one click handler. The rate action first tries the store
 * app's market URI and falls back to the web store page. The privacy action opens a web page, and
 * the programs action is handed to MainTab.instance. MainTab.arabicFont and MainTab.instance are
 * read here, so they must be set before this fragment shows or is tapped.
 */
package com.lorneto.ksaendeals;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdWithUsFragment extends Fragment implements View.OnClickListener{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
		View v =  inflater.inflate(R.layout.activity_ad_with_us, container, false);
		// Change font for screen texts
		((TextView)v.findViewById(R.id.txt_toad_title)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_toad_0)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_1)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_2)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_3)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_5)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_7)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_8)).setTypeface(MainTab.arabicFont);		
		((TextView)v.findViewById(R.id.txt_adwith_ourprogs)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_rate)).setTypeface(MainTab.arabicFont);
		((TextView)v.findViewById(R.id.txt_adwith_privacy)).setTypeface(MainTab.arabicFont);
		
		
		// Click Listeners for the 3 Rate, Our Progs, Privacy Layout
		v.findViewById(R.id.layout_adwith_rate).setOnClickListener(this);
		v.findViewById(R.id.layout_adwith_ourProgs).setOnClickListener(this);
		v.findViewById(R.id.layout_adwith_privacy).setOnClickListener(this);
	    
	    return v;
	}
	
	// Opening the Google Play Rate this App 
	// if no Google Play app exists --> open in default browser
	private void openRateApp(){
    	String appName= MainTab.instance.getPackageName();
        
        Uri uri = Uri.parse("market://details?id="+appName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // This throws ActivityNotFoundException when no installed app handles the market
            // scheme, which sends control to the web fallback.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                      Uri.parse("http://play.google.com/store/apps/details?id=" +appName)));
        }
    }
    
	// Open in the default browser the privacy policy page for the developer
    private void openPrivacyPolicy(){
    	Uri uri = Uri.parse("http://dealshare.example/privacy_en2.html");
    	Intent privIntent = new Intent(Intent.ACTION_VIEW, uri);
   		try {
    		// When no app can open the page, the exception is caught and the tap does nothing.
    		startActivity(privIntent);
    	} catch (ActivityNotFoundException e) {
    			
    	}
    }
   
	@Override
	public void onClick(View v) {
		// Views whose IDs are not listed fall through the switch and are ignored.
		switch(v.getId()){
			case R.id.layout_adwith_rate: openRateApp(); break;
			case R.id.layout_adwith_ourProgs: MainTab.instance.openDeveloperPage(); break;
			case R.id.layout_adwith_privacy: openPrivacyPolicy(); break;	
		}
	}
	
	

}
