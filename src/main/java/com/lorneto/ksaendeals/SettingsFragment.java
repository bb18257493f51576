/*
 * Shows the settings screen for push notifications and language, and writes the choices back.
 * onCreateView applies the shared Arabic typeface and opens the SharedPreferences into
 * AppSettings.preferences if that is not done yet. It then checks the radio buttons that match the
 * stored notification flag and the in-memory language flag. A tap on the save row runs
 * saveSettings, which reads both radio groups and persists only the values that changed, along
 * with the matching AppSettings fields and topic subscription. It then shows a toast and returns
 * to the offers through MainTab.
 */
package com.lorneto.ksaendeals;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.ksaendeals.network.AppSettings;

public class SettingsFragment extends Fragment implements View.OnClickListener{
	/**
	 * Static, so it applies to every instance; when true, onCreateView hides the notification
	 * block and saveSettings skips the notification group entirely.
	 */
	public static boolean hideNotifSettings=false;
	private Tracker tracker;
	public SettingsFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_settings, container,
				false);
		// The tracker comes from the application object of MainTab.instance, so MainTab must
		// already exist when this view is built.
		tracker = ((OffersApplication) MainTab.instance.getApplication()).getTracker();
		((TextView)view.findViewById(R.id.txt_settings_notif)).setTypeface(MainTab.arabicFont);
		((TextView)view.findViewById(R.id.txt_settings_title)).setTypeface(MainTab.arabicFont);
		((TextView)view.findViewById(R.id.txt_settings_lang)).setTypeface(MainTab.arabicFont);
		((RadioButton)view.findViewById(R.id.radioB_settings_on)).setTypeface(MainTab.arabicFont);
		((RadioButton)view.findViewById(R.id.radioB_settings_off)).setTypeface(MainTab.arabicFont);
		((RadioButton)view.findViewById(R.id.radioB_settings_ar)).setTypeface(MainTab.arabicFont);
		((RadioButton)view.findViewById(R.id.radioB_settings_en)).setTypeface(MainTab.arabicFont);
		((TextView)view.findViewById(R.id.txt_settings_save)).setTypeface(MainTab.arabicFont);
		view.findViewById(R.id.setting_save_layout).setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the hidden rows' space in the layout.
		if(hideNotifSettings){
			view.findViewById(R.id.layout_settings_noti).setVisibility(View.INVISIBLE);

			view.findViewById(R.id.txt_settings_restart).setVisibility(View.INVISIBLE);
		}
		
		// saveSettings uses AppSettings.preferences with no null check, so it relies on this lazy
		// open, here or elsewhere, having happened first.
		if(AppSettings.preferences==null){
			AppSettings.preferences=MainTab.instance.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE);
		}
		RadioButton notifRadio	;
		// A missing notification key counts as on, the same default saveSettings reads.
		if(AppSettings.preferences.getBoolean("notification", true)){
			notifRadio=(RadioButton)view.findViewById(R.id.radioB_settings_on);
		}else{
			notifRadio=(RadioButton)view.findViewById(R.id.radioB_settings_off);
		}
		RadioButton langRadio;
		notifRadio.setChecked(true);
		// Language comes from the in-memory AppSettings.englishLanguage flag, not from the
		// preferences file.
		if(AppSettings.englishLanguage){
			langRadio=(RadioButton)view.findViewById(R.id.radioB_settings_en);
		}else{
			langRadio=(RadioButton)view.findViewById(R.id.radioB_settings_ar);
		}
		langRadio.setChecked(true);
		return view;
	}

	/**
	 * Must run only after onCreateView, since it reads the radio groups through getView(). A
	 * setting is written only when the checked button differs from the current value, so saving
	 * with no change sends no analytics event and leaves the subscription alone.
	 */
	public void saveSettings() {
		int selectedValue = ((RadioGroup) getView().findViewById(
				R.id.radioG_settings_lang)).getCheckedRadioButtonId();
		if (!hideNotifSettings) {
			int selectedValueNotif = ((RadioGroup) getView().findViewById(
					R.id.radioG_settings_notif)).getCheckedRadioButtonId();
			if (selectedValueNotif == R.id.radioB_settings_on
					&& !AppSettings.preferences.getBoolean("notification", true)) {
				SharedPreferences.Editor editor = AppSettings.preferences.edit();
				editor.putBoolean("notification",true);
				editor.apply();
				AppSettings.notificationSetting = true;
				// Subscription to the global topic follows the saved flag; turning it off below
				// unsubscribes from the same topic.
				FirebaseMessaging.getInstance().subscribeToTopic("global");
				// An analytics failure is printed and swallowed, so it cannot undo the setting
				// already applied above.
				try{
					HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
					builder.setCategory("Action");
					builder.setAction("notifi_On");
					tracker.send(builder.build());
				}catch (Exception e){
					e.printStackTrace();
				}
			} else if (selectedValueNotif == R.id.radioB_settings_off
					&& AppSettings.preferences.getBoolean("notification", true)) {
				
				SharedPreferences.Editor editor = AppSettings.preferences.edit();
				editor.putBoolean("notification",false);
				editor.apply();
				
				AppSettings.notificationSetting = false;
				FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
				try{
					HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
					builder.setCategory("Action");
					builder.setAction("notifi_Off");
					tracker.send(builder.build());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		// Language is stored under the english key; picking the language already in effect writes
		// nothing.
		if (selectedValue == R.id.radioB_settings_ar&& AppSettings.englishLanguage) {
			SharedPreferences.Editor editor = AppSettings.preferences.edit();
			editor.putBoolean("english",false);
			editor.apply();
			
			AppSettings.englishLanguage=false;
		}
		if (selectedValue == R.id.radioB_settings_en&& !AppSettings.englishLanguage) {
			SharedPreferences.Editor editor = AppSettings.preferences.edit();
			editor.putBoolean("english",true);
			editor.apply();
			AppSettings.englishLanguage=true;
		}

		
		// The toast and the return to the offers happen on every save, whether or not anything
		// changed.
		Toast.makeText(MainTab.instance, getResources().getString(R.string.settings_saved), Toast.LENGTH_LONG).show();

		MainTab.instance.showOffers(false);
	}
	@Override
	public void onClick(View v) {
		// This fragment is registered only on the save row, so any click here means save.
		saveSettings();
	}

}
