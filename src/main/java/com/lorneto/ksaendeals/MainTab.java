/*
 * Main screen of the app: it hosts the offers, stores, settings and about fragments in one
 * container and switches them from the toolbar menu, the bottom bar views and a navigation drawer.
 * onCreate must run first, since it sets the static instance, the fragment manager, the drawer, a
 * polling timer and the ads. onCreateOptionsMenu then supplies optionsMenu, which the icon helpers
 * and the city spinner depend on. The timer fills the city spinner once AppSettings.cities has
 * entries, and a city choice is saved to preferences and refreshes the current MainFragment. Back
 * presses close the drawer, return to the offers, or after a second press within 2000 ms exit
 * through a rating dialog, an interstitial ad or exitApp.
 */
package com.lorneto.ksaendeals;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.ksaendeals.adapter.CitySpinnerAdapter;
import com.lorneto.ksaendeals.adapter.DrawerAdapter;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.model.City;
import com.lorneto.ksaendeals.model.DrawerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogCallback;
import ratingdialog.RatingDialogListener;

public class MainTab extends AppCompatActivity implements View.OnClickListener, RatingDialogListener, RatingDialogCallback, InterstitialAdListener {
    /**
     * Shared typeface loaded from assets in onCreate and applied to the bar labels there; it stays
     * null until the first onCreate.
     */
    public static Typeface arabicFont;

    /**
     * Set to the newest activity in onCreate; exitApp and the city listener reach the activity
     * through it.
     */
    public static MainTab instance;
    /**
     * Set by initImageLoader; the exit paths clear its memory cache before finishing.
     */
    public static ImageLoader imageLoader;
    public static boolean isActive;
    /**
     * Holds the last dialog built by showRateDialog.
     */
    public static RatingDialog rateDialog;

    /**
     * Null until onCreateOptionsMenu runs; resetMenuIcons, showOffers, showMarketsTab and the
     * markets menu case dereference it, and populateCitySpinner waits for it.
     */
    Menu optionsMenu;
    MainFragment mainFragment;
    FragmentManager fragmentManager;
    /**
     * Computed in onCreate before initDrawer; it decides whether drawer id 4 exists and how click
     * positions map to ids.
     */
    boolean hasUpdate;
    public com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    InterstitialAd interstitialAd;
    com.google.android.gms.ads.AdRequest adRequest;
    private ActionBarDrawerToggle toggle;

    Toolbar toolbar;

    Spinner citySpinner;
    String selectedCityName;
    Timer startTimer;
    TimerTask startTimerTask;

    /**
     * Time of the last home back press in ms; it starts at 0, so the first press always shows the
     * toast because 0 + 2000 is below the current time.
     */
    private long lastPress;

    private Toast toast;

    /**
     * True while an offers view is shown; onBackPressed uses it to pick between the exit sequence
     * and a return to the offers.
     */
    boolean isHome=true;
    boolean newestVisible=false;
    private FirebaseAnalytics mFirebaseAnalytics;
    public  boolean isLandscape =false;
    /**
     * Drawer entries in display order; the list position passed to the click listener indexes this
     * list.
     */
    ArrayList<DrawerItem> items =new ArrayList<>();
    ListView drawerList;
    RelativeLayout drawerPane;
    private DrawerLayout drawerLayout;

    /**
     * Clears the image memory cache and finishes both the stored instance and this activity, which
     * are usually the same object; any exception is swallowed so exiting never throws.
     */
    private void exitApp(){
        try {
            if (imageLoader != null)
                imageLoader.clearMemoryCache();
            if (instance != null)
                instance.finish();
            finish();
        }
        catch (Exception ex){}
    }

    /**
     * Sizes are in bytes: the disk cache is 2 * 1024 * 1024 * 10 = 20,971,520 (20 MiB) and the
     * memory cache is 2,097,152 (2 MiB). The singleton is initialised once here and kept in
     * imageLoader; a failure only prints the stack trace, leaving imageLoader null.
     */
    private void initImageLoader() {
        try{
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        config.diskCacheSize(2 * 1024 * 1024 * 10);
        config.memoryCacheSize(1024 * 1024 * 2);
        config.build();
        ImageLoader.getInstance().init(config.build());
        imageLoader=ImageLoader.getInstance();}
        catch (Exception ex){ex.printStackTrace();}
    }
    /**
     * Creates the Mobile Ads interstitial with the unit id from AppSettings and starts loading it
     * at once; onCreate wraps this call in a try.
     */
    private void initGoogleInterstitialAd(){
        googleInterstitialAd=new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitialAd.setAdUnitId(AppSettings.adExitInterstitialId);
        adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        googleInterstitialAd.loadAd(adRequest);
    }
    /**
     * Only called when AppSettings.facebookExitInterstitialEnabled is set. Otherwise interstitialAd
     * stays null.
     */
    private void initInterstitialAd(){
        try {
            interstitialAd = new InterstitialAd(this, AppSettings.facebookExitInterstitialId);
            // This activity is the listener, so a dismissed or clicked ad reaches
            // onInterstitialDismissed or onAdClicked, which finish it.
            interstitialAd.setAdListener(this);

            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        }
        catch (Exception ex){}
    };
    /**
     * Builds the drawer entries with ids 0 to 6, adding id 4 only when hasUpdate is true. Without
     * it the list holds 6 entries whose ids at positions 0 to 5 are 0, 1, 2, 3, 5 and 6. Needs
     * setContentView done, because it looks up the drawer views.
     */
    private void initDrawer(){
        items.add(new DrawerItem(getString(R.string.slide_join),"",R.drawable.facebook,0));
        items.add(new DrawerItem(getString(R.string.slide_settings),"",R.drawable.settings,1));
        items.add(new DrawerItem(getString(R.string.slide_rate),"",R.drawable.rate,2));
        items.add(new DrawerItem(getString(R.string.slide_share),"",R.drawable.share2,3));
        if(hasUpdate)
        items.add(new DrawerItem(getString(R.string.Main_update),"",R.drawable.update,4, Color.RED));
        items.add(new DrawerItem(getString(R.string.slide_ourapps),"",R.drawable.ourprogs,5));
        items.add(new DrawerItem(getString(R.string.slide_about),"",R.drawable.about,6));

        drawerLayout = findViewById(R.id.drawerLayout);
        drawerPane = findViewById(R.id.drawerPane);
        drawerList = findViewById(R.id.navList);

        DrawerAdapter adapter = new DrawerAdapter(this, items);
        drawerList.setAdapter(adapter);
        // Clicks pass the list position on, and onDrawerItemSelected turns it back into the entry
        // id.
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onDrawerItemSelected(position);
            }
        });
    }
    /**
     * Example without an update: "about" sits at position 5, becomes id 6 and opens
     * AdWithUsFragment; position 4 becomes id 5 and opens the developer page. With an update,
     * position 4 stays 4 and opens the store page. The drawer is closed after every choice.
     */
    private void onDrawerItemSelected(long pos){
        Fragment fragment;
        // without the update entry, the entries after "share" sit one position earlier
        if(!hasUpdate && pos>3){
            pos++;
        }
        switch ((int)pos){
            case 0:{
                // Opens the page intent from getFacebookIntent; the app or a browser handles it.
                startActivity(getFacebookIntent(this));
                break;
            }
            case 1:{

                // Clears the menu highlights and sets isHome false, so a later back press returns
                // to the offers instead of exiting.
                resetMenuIcons();
                fragment=new SettingsFragment();
                fragmentManager.beginTransaction().replace(R.id.layout_main_container,fragment).commit();
                break;
            }
            case 2:{
                // Rating and update (case 4) both open this app's store page.
                openPlayStore();break;
            }
            case 3:{
                shareApp();break;
            }
            case 4:{
                openPlayStore();break;
            }
            case 5:{
                openDeveloperPage();
                break;
            }
            case 6:{

                resetMenuIcons();
                fragment=new AdWithUsFragment();
                fragmentManager.beginTransaction().replace(R.id.layout_main_container,fragment).commit();
                break;
            }

        }  drawerLayout.closeDrawer(drawerPane);
    }
    /**
     * The facebookExitInterstitialEnabled test must stay first. interstitialAd is only created
     * when it is set, so
     * the short-circuit keeps isAdLoaded off a null. Returns true when the ad is shown, and
     * onInterstitialDismissed or onAdClicked then finish the activity.
     */
    private boolean showInterstitialIfReady(){
        if(AppSettings.facebookExitInterstitialEnabled && interstitialAd.isAdLoaded()) {
            instance.interstitialAd.show();
            return true;
        }
        return false;
    }

    /**
     * Polls on a background thread, first after 1000 ms and then every 2000 ms, until cities
     * has entries. populateCitySpinner cancels the timer. If the menu does not exist yet it
     * returns before cancelling, so polling goes on until then, or until onDestroy.
     */
    private void startRefreshTimer(){
        startTimer =new Timer();
        startTimerTask=new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; populateCitySpinner moves the adapter work onto the UI
                // thread itself.
                if(AppSettings.cities.size()>0){
                    populateCitySpinner();
                }
            }
        };
        // First run after 1000 ms, then every 2000 ms.
        startTimer.schedule(startTimerTask,1000,2000);
    }
    /**
     * Un-highlights the home, favourites and markets icons and leaves the offers mode; optionsMenu
     * must already exist.
     */
    void resetMenuIcons(){
        isHome =false;
        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
        optionsMenu.findItem(R.id.menu_fav).setIcon(R.drawable.fav);
        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops);
    }
    /**
     * isNewest true highlights the favourites icon, false highlights home; either way a new
     * MainFragment replaces the container. The spinner is enabled again because the stores views
     * disable it. newestVisible records which of the two was asked for.
     */
    public  void showOffers(boolean isNewest){
        isHome =true;

        newestVisible= isNewest;

        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops);

        if(isNewest){
            optionsMenu.findItem(R.id.menu_fav).setIcon(R.drawable.fav_sel);
            optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
        }
        else{
            optionsMenu.findItem(R.id.menu_fav).setIcon(R.drawable.fav);
            optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home_sel);
        }
        optionsMenu.findItem(R.id.spinner).setEnabled(true);
        mainFragment=new MainFragment();
        fragmentManager.beginTransaction().replace(R.id.layout_main_container, mainFragment).commit();
    }

    /**
     * The spinner is fetched lazily from the menu's action view; with no menu yet it returns, and
     * the timer retries. The timer is cancelled right after posting, before the posted runnable
     * has run.
     */
    public void populateCitySpinner(){
        if(citySpinner==null){
            if(optionsMenu==null)return;
            else
                citySpinner=(Spinner) optionsMenu.findItem(R.id.spinner).getActionView();
        }
        MainTab.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A snapshot for the adapter. The listener below indexes AppSettings.cities by
                // the same position, so both must keep the same order.
                Object [] data =AppSettings.cities.toArray();
                CitySpinnerAdapter spinnerAdapter = new CitySpinnerAdapter(MainTab.this.getApplicationContext(), data);
                citySpinner.setAdapter(spinnerAdapter);

                // Selects the city whose id matches the saved one. With several matches the last
                // wins, and with none the spinner keeps its default position. This happens before
                // the listener is attached.
                for (int i = 0; i < data.length; i++) {
                    if (((City) data[i]).cityId.equals(AppSettings.selectedCity)) {

                        citySpinner.setSelection(i);
                    }
                }

                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        City city = AppSettings.cities.get(position);

                        // The choice is persisted under "selectedCity" in the "QT_Offers"
                        // preferences; apply writes asynchronously.
                        AppSettings.selectedCity = city.cityId;
                        selectedCityName = city.cityName;
                        if (AppSettings.preferences == null)
                            AppSettings.preferences = instance.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = AppSettings.preferences.edit();
                        editor.putString("selectedCity", AppSettings.selectedCity);
                        editor.apply();
                        // Refreshes the MainFragment held in the field, that is, the one most
                        // recently created.
                        mainFragment.refreshOffers();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
        startTimer.cancel();
    }
    /**
     * Tries the market: scheme first. When no installed activity handles it,
     * ActivityNotFoundException switches to the web store page.
     */
    private void openPlayStore(){
        String appPackageName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" +  appPackageName)));
        }

    }
    /**
     * Same market-then-web pattern as openPlayStore, but searches the store by the fixed publisher
     * name.
     */
    public  void openDeveloperPage(){
        String appPackageName="ExampleDev";
        Uri uri = Uri.parse("market://search?q=pub:" + appPackageName);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=" + appPackageName)));
        }


    }
    /**
     * Shows the stores list. Each bar view pair swaps visibility so the markets variant shows, and
     * the home and newest pairs return to their other state. The city spinner is disabled, and
     * isHome false makes back return to the offers.
     */
    public  void showMarketsTab(){
        isHome =false;
        findViewById(R.id.layout_main_bar_aswaq2).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_main_bar_aswaq).setVisibility(View.GONE);

        findViewById(R.id.layout_newest2).setVisibility(View.GONE);
        findViewById(R.id.layout_home ).setVisibility(View.GONE);
        findViewById(R.id.layout_home2 ).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_newest_offers ).setVisibility(View.VISIBLE);

        optionsMenu.findItem(R.id.menu_markets).setIcon(R.drawable.shops_sel);
        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
        optionsMenu.findItem(R.id.menu_fav).setIcon(R.drawable.fav);

        optionsMenu.findItem(R.id.spinner).setEnabled(false);

        StoresFragment storesFragment =new StoresFragment();
        fragmentManager.beginTransaction().replace(R.id.layout_main_container, storesFragment).commit();
    }
    /**
     * Sends the share text with the store link through a chooser, then logs an "app_share"
     * analytics event with shareType "main".
     */
    public void shareApp(){

        String link="http://play.google.com/store/apps/details?id=" + getPackageName();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_body) +" "+ link);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_title2)));

        Bundle params = new Bundle();
        params.putString("shareType", "main");
        mFirebaseAnalytics.logEvent("app_share", params);
    }
    /**
     * Builds and stores the rating dialog, with this activity as listener and callback, and
     * returns showIfNeeded(5). onBackPressed reads a true result as "exit is handled", and
     * onRatingSubmitted or onRemindLater then finish the activity.
     */
    private boolean showRateDialog(){
        final RatingDialog dialog=rateDialog=new RatingDialog(this,"feedback@mail.example");

        dialog.setMessage(getString(R.string.rate_msg2));
        dialog.setTitle(getString(R.string.rate_title2));
        dialog.setCancelable(false);
        dialog.setThreshold(4);
        dialog.setListener(this);
        dialog.setCallback(this);
        dialog.setColor(Color.YELLOW);
        return  dialog.showIfNeeded(5);
    }
    /**
     * getPackageInfo throws when the package is not installed; the catch then returns the web page
     * intent instead of the app's own link.
     */
    public static Intent getFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
        } catch (Exception e) {
            e.printStackTrace();
            return new Intent(Intent.ACTION_VIEW, Uri.parse("http://fbpage.example/deals"));
        }
    }
    /**
     * Handles the four bar views registered in onCreate. Each case shows one view of every pair
     * and hides its partner, so the visible variants mark the current section.
     */
    @Override
    public void onClick(View v) {

        Fragment fragment1 = null;
        switch (v.getId()) {
            case R.id.layout_home2: {
                newestVisible = false;
                findViewById(R.id.layout_newest2).setVisibility(View.GONE);
                findViewById(R.id.layout_newest_offers).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_home2).setVisibility(View.GONE);
                findViewById(R.id.layout_home).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_main_bar_aswaq2).setVisibility(View.GONE);
                findViewById(R.id.layout_main_bar_aswaq).setVisibility(View.VISIBLE);
                // A fresh fragment is stored in mainFragment so the city listener refreshes the
                // one on screen.
                mainFragment = new MainFragment();
                fragment1 = mainFragment;

                fragmentManager.beginTransaction().replace(R.id.layout_main_container, fragment1).commit();

                break;
            }
            case R.id.layout_newest_offers: {
                newestVisible = true;
                findViewById(R.id.layout_newest2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_newest_offers).setVisibility(View.GONE);
                findViewById(R.id.layout_home2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_home).setVisibility(View.GONE);
                findViewById(R.id.layout_main_bar_aswaq2).setVisibility(View.GONE);
                findViewById(R.id.layout_main_bar_aswaq).setVisibility(View.VISIBLE);

                mainFragment = new MainFragment();

                fragment1 = mainFragment;

                fragmentManager.beginTransaction().replace(R.id.layout_main_container, fragment1).commit();

                break;
            }
            case R.id.layout_main_bar_aswaq: {
                isHome = false;
                findViewById(R.id.layout_main_bar_aswaq2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_main_bar_aswaq).setVisibility(View.GONE);

                findViewById(R.id.layout_newest2).setVisibility(View.GONE);
                findViewById(R.id.layout_home).setVisibility(View.GONE);
                findViewById(R.id.layout_home2).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_newest_offers).setVisibility(View.VISIBLE);
                fragment1 = new StoresFragment();
                fragmentManager.beginTransaction().replace(R.id.layout_main_container, fragment1).commit();
                break;
            }
            // Opens the drawer only when it is closed; a tap while it is open does nothing.
            case R.id.layout_main_bar_slide: {
                if(!drawerLayout.isDrawerOpen(drawerPane))
                    drawerLayout.openDrawer(drawerPane);
                break;
            }
        }
    }

    /**
     * Order matters: an open drawer is closed first, then the home screen runs the double-press
     * exit, and any other screen returns to the offers. Any exception here falls back to exitApp.
     */
    @Override
    public void onBackPressed() {
        try {

            if(drawerLayout.isDrawerOpen(drawerPane))
            {
                drawerLayout.closeDrawer(drawerPane);
            }
            else if (isHome ) {

                int backDelay = 2000;

                // Example: a press at 10,000 ms stores lastPress. A second press at 11,500 passes,
                // since 12,000 > 11,500, and starts the exit. One at 12,500 fails and only shows
                // the toast again.
                if (lastPress + backDelay > System.currentTimeMillis()) {

                    if (toast != null)
                        toast.cancel();
                    // Exit tries the rating dialog first, then the ready interstitial, and calls
                    // exitApp only when neither is shown.
                    if (!showRateDialog() && !showInterstitialIfReady())
                        exitApp();
                }

                else {
                    toast = Toast.makeText(getBaseContext(), getString(R.string.exit_press_again), Toast.LENGTH_SHORT);
                    // A text toast has no view of its own on current Android.
                    View view = toast.getView();
                    if (view != null) {
                        view.setBackgroundColor(Color.BLACK);
                        TextView text = (TextView) view.findViewById(android.R.id.message);
                        text.setTextColor(Color.WHITE);
                    }
                    toast.show();
                }
                // Updated on both branches, so each press restarts the 2000 ms window.
                lastPress = System.currentTimeMillis();
            } else {
                // From settings, stores or about, back returns to the plain offers view instead of
                // exiting.
                showOffers(false);
            }
        }
        catch (Exception e){
            exitApp();
        }
    }

    /**
     * Ends the exit begun in onBackPressed. A score of 4, for example, logs an event named
     * "Exit_Reviews_4" and a Crashlytics line before finishing.
     */
    @Override
    public void onRatingSubmitted(int score) {
        Bundle params = new Bundle();
        params.putInt("Review", score);
        mFirebaseAnalytics.logEvent("Exit_Reviews_" + score, params);
        com.crashlytics.android.Crashlytics.log(1, "Exit_Review", score + "");
        finish();
    }

    @Override
    public void onRatingSelected(int score) {

    }

    /**
     * Logs the reply as score -1 under "Exit_Reviews_later", then finishes like a submitted
     * rating.
     */
    @Override
    public void onRemindLater() {
        Bundle params = new Bundle();
        params.putInt("Review", -1);
        mFirebaseAnalytics.logEvent("Exit_Reviews_later", params);
        com.crashlytics.android.Crashlytics.log(1, "Exit_Review", "-1");
        finish();
    }

    /**
     * Order matters: instance is set first, the layout exists before any findViewById, and
     * fragmentManager is set before any transaction. hasUpdate is set before initDrawer, which
     * supplies the drawerLayout the toggle needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance =this;

        // Read once from the current configuration; other code may read the public isLandscape
        // field.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            isLandscape =true;
        }else{
            isLandscape =false;
        }
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor( R.color.pressing));
        setSupportActionBar(toolbar);

         mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Initialises Mobile Ads with the app id from AppSettings and mutes ad audio.
        MobileAds.initialize(this, AppSettings.adAppId);
        MobileAds.setAppMuted(true);

        mainFragment=new MainFragment();
        fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.layout_main_container, mainFragment).commit();

        initImageLoader();

        arabicFont=Typeface.createFromAsset(getAssets(),"fonts/DroidSansArabic.ttf");


        // Any difference between the two version strings, in either direction, counts as an
        // update; versionCode must be non-null here.
        if(!AppSettings.versionCode.equals(AppSettings.appVersion)){
            hasUpdate=true;
        }
        initDrawer();

        // app_name serves as both the open and close description; the overrides only call through
        // to the base class.
        toggle = new ActionBarDrawerToggle(this,drawerLayout, R.string.app_name,R.string.app_name){

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView) {

                super.onDrawerClosed(drawerView);

            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Syncs the toolbar drawer indicator with the drawer's current state.
        toggle.syncState();

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        catch (Exception ex){ex.printStackTrace();}

        TextView txt=findViewById(R.id.txt_lbl1);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_main_aswaq2);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_ourprog);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_menu_main);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_menu_main2);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_menu_newest1);
        txt.setTypeface(arabicFont);

        txt=findViewById(R.id.txt_menu_newest2);
        txt.setTypeface(arabicFont);

        findViewById(R.id.layout_home2).setOnClickListener(this);
        findViewById(R.id.layout_newest_offers).setOnClickListener(this);
        findViewById(R.id.layout_main_bar_aswaq).setOnClickListener(this);
        findViewById(R.id.layout_main_bar_slide).setOnClickListener(this);

        // screenLayout masked with SCREENLAYOUT_SIZE_MASK gives the size class. Only English on
        // small or normal screens gets the shorter labels.
        if (AppSettings.englishLanguage && ((instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || (instance.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
            ((TextView) findViewById(R.id.txt_menu_main)).setText(getResources().getString(R.string.Main_newest_small));
            ((TextView) findViewById(R.id.txt_menu_main2)).setText(getResources().getString(R.string.Main_newest_small));
            ((TextView) findViewById(R.id.txt_menu_newest1)).setText(getResources().getString(R.string.Main_spe_small));
            ((TextView) findViewById(R.id.txt_menu_newest2)).setText(getResources().getString(R.string.Main_spe_small));
        }

        // The splash screen is closed once this screen is built.
        if(SplashActivity.instance !=null){
            SplashActivity.instance.finish();
        }

        // Starts the city poll; optionsMenu may not exist yet, which populateCitySpinner
        // tolerates.
        startRefreshTimer();
        try
        {
               // An ad failure is ignored so that startup continues.
               initGoogleInterstitialAd();}
        catch (Exception ex){}
        // The Audience Network interstitial is created only under this flag, which
        // showInterstitialIfReady relies on.
        if(AppSettings.facebookExitInterstitialEnabled)
            initInterstitialAd();

        // With notifications enabled, Firebase is initialised and this device subscribes to the
        // "global" topic.
        if(AppSettings.notificationSetting) {

            FirebaseApp.initializeApp(this);

            FirebaseMessaging.getInstance().subscribeToTopic("global");
        }

    }

    /**
     * Keeps the menu and its spinner for later use and highlights home because onCreate shows a
     * MainFragment; returning true displays the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);

        optionsMenu=menu;

        citySpinner =(Spinner) menu.findItem(R.id.spinner).getActionView();

        optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home_sel);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home/up button first, so that button opens the drawer.
        if ( toggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()){
            case R.id.menu_home:{

                showOffers(false);

                return true;
            }
            case R.id.menu_fav:{

                showOffers(true);
                return true;
            }
            // Gives the same menu state as showMarketsTab but leaves the bar views unchanged.
            case R.id.menu_markets: {
                isHome = false;

                StoresFragment aswaqFragment = new StoresFragment();
                fragmentManager.beginTransaction().replace(R.id.layout_main_container, aswaqFragment).commit();
                item.setIcon(R.drawable.shops_sel);
                optionsMenu.findItem(R.id.menu_home).setIcon(R.drawable.home);
                optionsMenu.findItem(R.id.menu_fav).setIcon(R.drawable.fav);
                optionsMenu.findItem(R.id.spinner).setEnabled(false);
                return true;
            }


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The city poll holds this activity: it ends with it, loaded or not.
        startTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reports the start to Google Analytics; onStop reports the matching stop.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.reportActivityStop(this);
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
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    /**
     * Completes the exit begun by showInterstitialIfReady: the cache is cleared and the activity
     * finished.
     */
    @Override
    public void onInterstitialDismissed(Ad ad) {
        imageLoader.clearMemoryCache();
        finish();
    }

    /**
     * A click also ends the exit, the same way a dismissal does.
     */
    @Override
    public void onAdClicked(Ad ad) {
        imageLoader.clearMemoryCache();
        finish();
    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    /**
     * Nothing is retried here; an ad that is not loaded makes showInterstitialIfReady return
     * false, so the exit falls through to exitApp.
     */
    @Override
    public void onError(Ad ad, AdError error) {

    }
}
