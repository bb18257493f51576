/*
 * Shows one offer's pages in a swipeable pager with arrow buttons, a page indicator and a floating
 * menu that opens the market's other offers, a thumbnail grid, or image sharing, plus optional
 * banner and interstitial ads. onCreate reads the offer and start page from the intent, uses
 * AppSettings timestamps and counters to decide which ads to load, builds the pager and sends a
 * view-count request. When rateAppEnabled is set, the pager holds one extra page at index
 * adPriority, so numbering, arrow visibility and image URLs shift by one after it. Sharing checks
 * storage permission first; a denied permission falls back to text sharing. Leaving with back may
 * show an interstitial and increments sessionCounter, which with interstitialState drives the next
 * ad choice.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.ksaendeals.adapter.CatalogPagerAdapter;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;

import java.io.OutputStream;

/**
 * Acts as its own pager listener, click handler for the arrows and menu buttons, and listener for
 * the Facebook interstitial.
 */
public class CatalogActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        InterstitialAdListener {

    /**
     * Comes from the intent extras and is dereferenced right away in onCreate, so the activity
     * needs it to be present.
     */
    private Offer offer;

    FloatingActionMenu floatingMenu;
    ViewPager viewPager;

    /**
     * Stays null unless the ad conditions in onCreate pass with interstitials enabled and an odd
     * interstitialState.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Built only when the onCreate ad conditions pass with adsEnabled; otherwise it stays null.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;
    private Tracker analyticsTracker;
    AdRequest adRequest;
    /**
     * Static reference set in onCreate, so it points at the most recently created catalog screen.
     */
    public static CatalogActivity instance;
    public int currentPageIndex;
    private ProgressDialog progressDialog;
    public Bitmap shareBitmap;
    /**
     * Remembers the share action while the storage permission request is pending;
     * onRequestPermissionsResult passes it on.
     */
    String pendingAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        instance = this;


        // Any exception from analytics setup is only printed, so the screen still opens.
        try {
            OffersApplication application = (OffersApplication) getApplication();
            analyticsTracker = application.getTracker();
            analyticsTracker.setScreenName("Catalog Screen");
            analyticsTracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // adClickTime holds a millisecond timestamp, so this is whole minutes since the last
        // click. For example, 125000 ms gives 2, which passes only when adFrequency is 0 or 1.
        // refreshInterval must be non-zero, since the modulo sits outside any try.
        if (((System.currentTimeMillis() - AppSettings.adClickTime) / (60 * 1000)) > AppSettings.adFrequency
                && AppSettings.sessionCounter % AppSettings.refreshInterval == 0) {
            if (AppSettings.adsEnabled) {
                try {
                    interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
                    interstitialAd.setAdUnitId(AppSettings.adInterstitialId);
                    adRequest = new AdRequest.Builder()
                            .build();
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            // An adFrequency of 0 means clicks never start a cooldown, but the
                            // click log is sent either way.
                            if (AppSettings.adFrequency > 0) {
                                AppSettings.adClickTime = System.currentTimeMillis();
                                AppSettings.saveAdClicks(MainTab.instance);
                            }
                            AppSettings.sendClickLog("BackFullScreen");
                        }
                    });
                    interstitialAd.loadAd(adRequest);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // An odd interstitialState selects the Facebook interstitial and an even one the
            // Google ad when back is pressed.
            if (AppSettings.interstitialsEnabled && AppSettings.interstitialState % 2 == 1) {
                loadInterstitialAd();
            }

        }
        Intent intent = getIntent();
        // Defaults to the first page when no index was passed.
        currentPageIndex = intent.getIntExtra("curPageIndex", 0);
        offer = (Offer) intent.getSerializableExtra("selected_offer");

        findViewById(R.id.img_cat_left).setOnClickListener(this);
        findViewById(R.id.img_cat_right).setOnClickListener(this);
        findViewById(R.id.img_touch_zoom).setOnClickListener(this);
        findViewById(R.id.menu_btn_thumbs).setOnClickListener(this);
        findViewById(R.id.menu_btn_markets).setOnClickListener(this);
        findViewById(R.id.menu_btn_shall).setOnClickListener(this);

        ((FloatingActionButton) findViewById(R.id.menu_btn_markets)).setLabelText(offer.marketName + " Offers");
        ((TextView) findViewById(R.id.txt_indicator)).setTypeface(MainTab.arabicFont);

        CatalogPagerAdapter adapter = new CatalogPagerAdapter(this, offer.pageCount, offer.offerPath);
        viewPager = (ViewPager) findViewById(R.id.myfivepanelpager);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPageIndex);
        // A single-page offer has nothing to browse in a grid, so the thumbnails button is hidden.
        if (offer.pageCount == 1)
            findViewById(R.id.menu_btn_thumbs).setVisibility(View.GONE);
        // Same whole-minute cooldown as the interstitial check: with bannerFrequency 5, the banner
        // loads only once more than 5 minutes have passed since the last banner click.
        if (AppSettings.offersEnabled && (((System.currentTimeMillis() - AppSettings.bannerClickTime) / (60 * 1000)) > AppSettings.bannerFrequency)) {
            setupBannerAd();
        }
        floatingMenu = (FloatingActionMenu) findViewById(R.id.menu_yellow);
        floatingMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                // An open menu shows the shadow layer and becomes fully opaque; closed, it fades
                // to 60% alpha.
                if (opened) {
                    findViewById(R.id.lay_cat_shadow).setVisibility(View.VISIBLE);
                    floatingMenu.setAlpha(1f);

                } else {
                    findViewById(R.id.lay_cat_shadow).setVisibility(View.GONE);
                    floatingMenu.setAlpha(0.6f);
                }
            }
        });

        // Reports the view for this offer path; the response goes to a handler on the main looper
        // and nothing here reads it.
        NetworkRequest request = new NetworkRequest(new ResponseHandler(Looper.getMainLooper()));
        String offerViewUrl = AppSettings.baseUrl + getResources().getString(R.string.url) + "/andr/offviews.php?d="
                + offer.offerPath;
        request.fetchText(offerViewUrl);

    }

    /**
     * Advances one page with animation; the upper bound is one higher when rateAppEnabled because
     * of the inserted page.
     */
    public void nextPage(View v) {
        if ((AppSettings.rateAppEnabled && viewPager.getCurrentItem() <= offer.pageCount)
                || (!AppSettings.rateAppEnabled && viewPager.getCurrentItem() < offer.pageCount)) {

            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    /**
     * Stops at index 0, so there is no wrap-around.
     */
    public void prevPage(View v) {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageSelected(int arg0) {

        // The left arrow is hidden on the first page and, when rateAppEnabled, on the inserted
        // page.
        if (arg0 != 0 && (!AppSettings.rateAppEnabled || arg0 != AppSettings.adPriority))
            findViewById(R.id.img_cat_left).setVisibility(View.VISIBLE);
        else findViewById(R.id.img_cat_left).setVisibility(View.GONE);

        // With pageCount 4, rateAppEnabled and adPriority 2, indices run 0 to 4 and the right
        // arrow is hidden at 2 and 4; without the extra page it is hidden at index 3.
        if ((AppSettings.rateAppEnabled && arg0 == AppSettings.adPriority)
                || offer.pageCount == 1
                || (AppSettings.rateAppEnabled && arg0 == offer.pageCount) || (!AppSettings.rateAppEnabled && arg0 == offer.pageCount - 1))
            findViewById(R.id.img_cat_right).setVisibility(View.GONE);
        else findViewById(R.id.img_cat_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        // Runs on every scroll frame with the left-most visible position, so arrows and indicator
        // follow a drag before it settles.
        onPageSelected(pos);

        // pages after the inserted page are numbered one lower
        if (AppSettings.rateAppEnabled && pos != AppSettings.adPriority) {
            // With adPriority 2 and pageCount 4: pos 1 shows "2 of 4", pos 3 shows "3 of 4", and
            // pos 2 falls to the last branch and shows "3 of 4".
            if (pos < AppSettings.adPriority)
                ((TextView) findViewById(R.id.txt_indicator)).setText((pos + 1) + " "
                        + getResources().getString(R.string.offerDetails_of)
                        + " " + offer.pageCount);
            else ((TextView) findViewById(R.id.txt_indicator)).setText((pos) + " "
                    + getResources().getString(R.string.offerDetails_of)
                    + " " + offer.pageCount);
        } else ((TextView) findViewById(R.id.txt_indicator)).setText((pos + 1) + " "
                + getResources().getString(R.string.offerDetails_of)
                + " " + offer.pageCount);
    }

    @Override
    public void onClick(View v) {
        // Any click first closes an open floating menu, then performs its own action.
        if (floatingMenu.isOpened()) floatingMenu.close(true);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_cat_right:
                nextPage(v);
                break;

            case R.id.img_cat_left:
                prevPage(v);
                break;

            case R.id.img_touch_zoom:
                // The zoom hint goes away after one tap and is not shown again on this screen.
                findViewById(R.id.img_touch_zoom).setVisibility(View.GONE);
                break;

            case R.id.menu_btn_markets:

                intent = new Intent(this, CompOffersActivity.class);
                intent.putExtra("market_id", offer.marketId);
                intent.putExtra("market_name", offer.marketName);
                startActivity(intent);

                break;

            case R.id.menu_btn_thumbs:
                intent = new Intent(this, CatalogGridActivity.class);
                intent.putExtra("selected_offer", offer);
                startActivity(intent);
                break;

            case R.id.menu_btn_shall:
                // Sharing does nothing only when rateAppEnabled is set and the current page is the
                // inserted page at adPriority.
                if (AppSettings.rateAppEnabled && (!AppSettings.rateAppEnabled || viewPager.getCurrentItem() == AppSettings.adPriority))
                    break;

                shareOfferImage("share");
                break;
        }

    }

    /**
     * With permission, shows a cancelable wait dialog and loads the current page's JPEG. The file
     * number is index+1, or the index itself past the inserted page: with adPriority 2, index 3
     * loads "3.jpg". Without permission, it stores the action and asks for it under request code
     * 1000.
     */
    private void shareOfferImage(String action) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait), true);
            progressDialog.setCancelable(true);
            progressDialog.show();
            String imgUrl = AppSettings.baseUrl + getResources().getString(R.string.offers_url) + offer.offerPath + "/" + (viewPager.getCurrentItem() + 1) + ".jpg";
            if (AppSettings.rateAppEnabled && viewPager.getCurrentItem() > AppSettings.adPriority) {
                imgUrl = AppSettings.baseUrl + getResources().getString(R.string.offers_url) + offer.offerPath + "/" + (viewPager.getCurrentItem()) + ".jpg";
            }
            // The handler receives this activity and the action, so the loaded image can come back
            // to this screen.
            NetworkRequest request = new NetworkRequest(new ResponseHandler(this, action, Looper.getMainLooper()));
            request.loadImage(imgUrl);
        } else {
            pendingAction = action;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        }

    }

    /**
     * Dismisses the dialog created by shareOfferImage or onRequestPermissionsResult, keeps the
     * bitmap for shareImage, and opens the chooser.
     */
    public void onImageReady(Bitmap img) {
        progressDialog.dismiss();
        shareBitmap = img;
        shareImage(new Intent(Intent.ACTION_SEND));
    }

    /**
     * Text-only sharing, used when storage permission is denied. Analytics errors are printed and
     * do not stop the share.
     */
    public void shareText(Intent intent) {
        try {
            // Google Analytics
            analyticsTracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share_Offer")
                    .setLabel(offer.offerPath + " " + offer.marketName).build());
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        Resources resources = getResources();
        // The language flag picks the English or the default share page; the offer path and a
        // fixed pid parameter are then appended.
        String link = AppSettings.englishLanguage ? "http://offers.example/share2/share_en.php?r=" : "http://offers.example/share2/share.php?r=";
        link += offer.offerPath + "&pid=ae";
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
        intent.putExtra(Intent.EXTRA_TEXT, offer.title
                + "  " + resources.getString(R.string.share_body) + " \n " + link);
        startActivity(Intent.createChooser(intent, getString(R.string.share_title2)));
    }

    /**
     * Inserts a new MediaStore image row, writes the bitmap into it as JPEG at quality 100, and
     * attaches that URI with the title and a Play Store link. If writing fails, the error is
     * printed and the chooser still opens with the row's URI.
     */
    public void shareImage(Intent intent) {
        String playStoreUrl = "http://play.google.com/store/apps/details?id=" + getPackageName();
        intent.setType("image/jpeg");
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, offer.title);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Writing to external media is why storage permission is checked before the image is
        // fetched.
        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outstream;
        try {
            outstream = getContentResolver().openOutputStream(uri);
            shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
            outstream.close();
        } catch (Exception e) {
            System.err.println(e.toString());
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
        intent.putExtra(Intent.EXTRA_TEXT, offer.title
                + " \n " + getResources().getString(R.string.share_body2) + " \n  " + playStoreUrl);

        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so Analytics tracks how long the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Checked for null because the Facebook interstitial is created only when the onCreate
        // conditions passed.
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
        }
        super.onDestroy();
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
    public void onBackPressed() {
        // A first back press only closes an open menu; leaving takes a further press.
        if (floatingMenu.isOpened())
            floatingMenu.close(true);
        else {
            maybeShowInterstitialOnBack();
            // Incremented after the ad check, so the next screen's modulo test sees the new
            // session count.
            AppSettings.sessionCounter++;
            super.onBackPressed();
        }
    }

    /**
     * On every refreshInterval-th session, an odd state tries Facebook; if it has not loaded, the
     * state becomes 0, so the Google branch runs in the same call. Example: state 1 with Facebook
     * loaded shows it and ends at 2. Exceptions from ad objects are caught, including ones never
     * created in onCreate.
     */
    private void maybeShowInterstitialOnBack() {
        try {
            if (AppSettings.sessionCounter % AppSettings.refreshInterval == 0) {
                if (AppSettings.interstitialsEnabled && AppSettings.interstitialState % 2 == 1) {
                    if (facebookInterstitialAd.isAdLoaded()) {
                        facebookInterstitialAd.show();
                    } else {
                        AppSettings.interstitialState = 0;
                    }
                }
                if (AppSettings.adsEnabled && AppSettings.interstitialState % 2 == 0) {
                    if (interstitialAd.isLoaded()) interstitialAd.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Incrementing only when both networks are enabled makes the two alternate between
            // back presses; otherwise the state stays fixed.
            if (AppSettings.interstitialsEnabled && AppSettings.adsEnabled)
                AppSettings.interstitialState++;
        }
    }

    private void setupBannerAd() {
        try {
            // Devices with a small screen layout get no banner at all.
            if ((getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // on small screen devices ads are not added
            } else {
                final LinearLayout container = (LinearLayout) findViewById(R.id.adMobViewContainer);
                // The container stays hidden until the listener's onAdLoaded makes it visible.
                container.setVisibility(View.GONE);
                AdView adView;
                adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(AppSettings.adCatalogBannerId);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        // With a positive bannerFrequency, a click starts the banner cooldown and
                        // hides the banner at once.
                        if (AppSettings.bannerFrequency > 0) {
                            AppSettings.bannerClickTime = System.currentTimeMillis();
                            AppSettings.saveAdClicks(MainTab.instance);
                            container.setVisibility(View.GONE);
                        }
                        AppSettings.sendClickLog("CatalogBanner");
                    }
                });
                container.addView(adView);
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                // Requests from the listed test device are served as test ads.
                adRequestBuilder.addTestDevice("D49762B950F60C0B16719B9FBB97F583");
                adView.loadAd(adRequestBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers this activity as listener before loading; exceptions are swallowed, and the field
     * may then stay null or unloaded.
     */
    private void loadInterstitialAd() {
        try {
            facebookInterstitialAd = new InterstitialAd(this, AppSettings.facebookInterstitialId);
            facebookInterstitialAd.setAdListener(this);
            if (!facebookInterstitialAd.isAdLoaded())
                facebookInterstitialAd.loadAd();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        // A failed Facebook load resets the state to 0, so the next back press uses the Google
        // interstitial.
        AppSettings.interstitialState = 0;
    }

    /**
     * The remaining Facebook callbacks need no handling here.
     */
    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
    }

    /**
     * Only request code 1000 is handled. A grant repeats the image loading from shareOfferImage
     * with the same URL rule and the saved pendingAction; a denial falls back to text sharing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1000:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.wait), true);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    String imgUrl = AppSettings.baseUrl + getResources().getString(R.string.offers_url) + offer.offerPath + "/" + (viewPager.getCurrentItem() + 1) + ".jpg";
                    if (AppSettings.rateAppEnabled && viewPager.getCurrentItem() > AppSettings.adPriority) {
                        imgUrl = AppSettings.baseUrl + getResources().getString(R.string.offers_url) + offer.offerPath + "/" + (viewPager.getCurrentItem()) + ".jpg";
                    }
                    NetworkRequest request = new NetworkRequest(new ResponseHandler(this, pendingAction, Looper.getMainLooper()));
                    request.loadImage(imgUrl);

                } else {
                    shareText(new Intent(Intent.ACTION_SEND));
                }
        }
    }
}
