/*
 * Feeds a ViewPager with catalogue pages. Each image page is a WebView that loads one numbered
 * JPEG from AppSettings.baseUrl, the offers_url string and the baseUrl passed to the constructor.
 * One extra position can hold a native ad. getCount adds that ad slot only when
 * AppSettings.rateAppEnabled is set and there are two or more image pages. instantiateItem picks
 * the ad or image page by position, and createOfferPage maps each position to a file number around
 * the slot. The ad page is added to the pager at once and filled later, when loadAd's listener
 * hands the loaded ad to populateAdView.
 */
package com.lorneto.ksaendeals.adapter;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lorneto.ksaendeals.CatalogActivity;
import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.network.AppSettings;

public class CatalogPagerAdapter extends PagerAdapter {

    /**
     * Number of image pages; getCount may report one more than this for the ad slot.
     */
    private int pageCount;
    /**
     * Folder segment placed after the offers_url string; it differs from AppSettings.baseUrl,
     * which starts every image URL.
     */
    private String baseUrl;
    /**
     * Supplies the string resources, the WebView context and the progress bar.
     */
    private CatalogActivity activity;
    /**
     * Reassigned by every createOfferPage call, so each page's progress callback reads whichever
     * bar was most recently looked up from the activity.
     */
    private ProgressBar progressBar;

    public CatalogPagerAdapter(CatalogActivity activity, int pageCount, String baseUrl) {
        this.pageCount = pageCount;
        this.baseUrl = baseUrl;
        this.activity = activity;
    }

    /**
     * The returned object is the page view itself, which is what isViewFromObject compares
     * against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // adPriority becomes an ad page only with rateAppEnabled and, as getCount counts it, two or
        // more image pages; otherwise every position is an image page.
        if ((AppSettings.rateAppEnabled) && (pageCount > 1)
                && (position == AppSettings.adPriority)) {
            return createAdPage(container);
        } else {
            return createOfferPage(container, position);
        }
    }

    /**
     * Called when a page leaves the pager's kept window; a WebView is also destroyed to release
     * it, while an ad view is only detached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
        if (view instanceof WebView)
            ((WebView) view).destroy();
    }

    private View createOfferPage(final ViewGroup container, int index) {
        // A fresh WebView per page; destroyItem destroys it when the page is dropped.
        WebView webView = new WebView(activity);


        // get settings of webview instance
        WebSettings webSettings = webView.getSettings();

        // enable browser builtin zoom functionality
        webSettings.setBuiltInZoomControls(true);

        // enable auto fit of loaded content to current width & height of webview
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // build html content to display our image
        String htmlContent = "<html><head><meta name=\"viewport\" " +
                "content=\"width=" + "100%" +
                ", initial-scale=0.0 \" /></head>";

        // Example with rateAppEnabled, adPriority 2 and four image pages: positions 0 and 1 load
        // 1.jpg and 2.jpg, 2 is the ad, and positions 3 and 4 load 3.jpg and 4.jpg, so no file
        // number is skipped.
        String path = "";

        // Image files are numbered from 1; the ad page takes one slot
        if ((AppSettings.rateAppEnabled))
            if (index != AppSettings.adPriority) {
                if (index < AppSettings.adPriority) {
                    path = AppSettings.baseUrl + activity.getResources().getString(R.string.offers_url) +
                            baseUrl + "/" + (index + 1) + ".jpg";
                } else {
                    // Past the ad slot the position already runs one ahead of the file number, so
                    // index itself is used; position 3 gives 3.jpg.
                    path = AppSettings.baseUrl + activity.getResources().getString(R.string.offers_url) +
                            baseUrl + "/" + index + ".jpg";
                }
            } else {
                // Reached only when instantiateItem did not turn this position into an ad, that
                // is, with fewer than two image pages; no slot is taken, so index + 1 holds, for
                // example pageCount 1 and adPriority 0 give 1.jpg.
                path = AppSettings.baseUrl + activity.getResources().getString(R.string.offers_url) +
                        baseUrl + "/" + (index + 1) + ".jpg";
            }
        else {
            path = AppSettings.baseUrl + activity.getResources().getString(R.string.offers_url) +
                    baseUrl + "/" + (index + 1) + ".jpg";
        }

        // The image is drawn at 100% of the page width, matching the viewport width set in the
        // head.
        htmlContent += "<body><center>" +
                "<img width=\"100%\" src=\"" + path
                + "\" /></center></body></html>";

        // load html content into webview so that it renders our image
        webView.loadData(htmlContent, "text/html", null);
        // The bar belongs to the activity layout, not to the WebView; its maximum is set to 100 to
        // match the 0 to 100 values WebChromeClient reports.
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar1);
        progressBar.setMax(100);

        ((ViewPager) container).addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Shows the bar while this page loads and hides it at completion: progress 40 makes a
        // hidden bar visible and sets it to 40, and 100 fills it and hides it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
        return webView;
    }

    private View createAdPage(final ViewGroup container) {
        // Inflated without attaching, so the addView below adds it exactly once; a PagerAdapter
        // must place the page in the container itself before returning it.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(container.getContext()).inflate(R.layout.ad_unified, container, false);
        // The request is asynchronous, so the page is added and shown before any ad content
        // arrives.
        loadAd(adView);
        container.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return adView;
    }

    /**
     * Registers each asset view with the ad view, fills it from the ad, and binds the ad last with
     * setNativeAd. A null icon is set GONE and frees its space, while a null price, store, rating
     * or advertiser is set INVISIBLE and keeps its space.
     */
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // The main asset is shown in exactly one view, the MediaView for video and the ImageView
        // otherwise.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Only the first image is used, when the ad has one.
            if (!nativeAd.getImages().isEmpty())
                mainImageView.setImageDrawable(((NativeAd.Image) nativeAd.getImages().get(0)).getDrawable());
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    @Override
    public int getCount() {
        // Example: pageCount 4 with rateAppEnabled gives 5 positions, while pageCount 1 gives 1
        // because a single page gets no ad slot.
        if ((AppSettings.rateAppEnabled) && (pageCount > 1)) {
            return pageCount + 1;
        }
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view as its key.
        return view == ((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves nothing, so the pager has no adapter state to restore.
        return null;
    }

    /**
     * Builds a native ad request whose load listener fills adView through populateAdView and whose
     * AdListener makes adView visible. Any exception while building or sending the request is
     * swallowed, and the same adView is returned either way, left unfilled if no request went out.
     */
    public UnifiedNativeAdView loadAd(final UnifiedNativeAdView adView) {
        try {
            // The loader's context is the static MainTab.instance, not this adapter's activity.
            AdLoader.Builder builder =
                    new AdLoader.Builder(MainTab.instance,
                            "YOUR_NATIVE_AD_UNIT_ID");

            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    populateAdView(unifiedNativeAd, adView);
                }
            });
            // Set options for media ads.
            VideoOptions videoOptions =
                    new VideoOptions.Builder().setStartMuted(true).build();

            // Video ads start muted through these options.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            builder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // onAdLoaded reveals the view. A failed load does nothing, so the view keeps its
                    // inflated visibility.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                }
            });

            AdLoader adLoader = builder.build();
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addTestDevice("YOUR_TEST_DEVICE_ID")
                            .build();
            adLoader.loadAd(adRequest);
        } catch (Exception exception) {
            return adView;
        }
        return adView;
    }
}
