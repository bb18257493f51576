/*
 * Fills a RecyclerView with offer rows from a shared Vector and may insert one ad row at
 * AppSettings.adPriority. getItemCount adds the ad row, and getItemViewType returns the position,
 * so onCreateViewHolder can spot the ad slot. onBindViewHolder maps the other positions back to
 * offer indexes. Offer rows load thumbnails through MainTab.imageLoader with the holder as
 * listener, and a click starts CatalogActivity with an entry of AppSettings.offers. Every step
 * reads the static AppSettings flags, so changing them between counting and binding changes the
 * position-to-offer mapping.
 */
package com.lorneto.ksaendeals.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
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
import com.lorneto.ksaendeals.model.Offer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Vector;

/**
 * Lists offers with at most one native ad row at position AppSettings.adPriority. While
 * nativeAdsEnabled or adRowEnabled is set, rows after the ad sit one position past their
 * offer index.
 */
public class OfferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's Vector, held by reference; the row count and every bind read it as it is at
     * that moment.
     */
    private Vector<Offer> offers;
    /**
     * Built once and shared by every row: ic_empty for an empty URI, ic_error on failure, memory
     * and disk caching, EXIF orientation applied and no scaling.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Binds one offer row. It is passed to MainTab.imageLoader.displayImage as the listener, so its
     * callbacks run against this holder's own views.
     */
    private static final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            ImageLoadingListener {

        TextView titleView;
        TextView dateView;
        TextView viewsView;
        ImageView imageView;
        ProgressBar progressBar;
        ImageView zoomView;

        /**
         * Null until the first bind sets it; onBindViewHolder replaces it on every bind.
         */
        private OnItemClickListener listener;

        /**
         * Looks up the row's views once and gives the three text views MainTab.arabicFont, read at
         * the moment the holder is created.
         */
        OfferViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.txt_title1);
            this.dateView = (TextView) itemView.findViewById(R.id.txt_mv_date);
            this.viewsView = (TextView) itemView.findViewById(R.id.txt_views);
            this.imageView = (ImageView) itemView.findViewById(R.id.img_mainoffer);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
            this.zoomView = (ImageView) itemView.findViewById(R.id.img_mview_zoom);
            this.titleView.setTypeface(MainTab.arabicFont);
            this.dateView.setTypeface(MainTab.arabicFont);
            this.viewsView.setTypeface(MainTab.arabicFont);
            // A click anywhere on the row goes through onClick to the listener set at bind time.
            itemView.setOnClickListener(this);
        }

        void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        // Image loader callbacks: the progress bar goes away once loading ends
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Only completion reveals the zoom icon. Failure and cancel just hide the progress bar, so the icon keeps
            // its inflated visibility.
            progressBar.setVisibility(View.GONE);
            zoomView.setVisibility(View.VISIBLE);
        }

        /**
         * Nothing happens at start, so the progress bar keeps the visibility it has in the row
         * layout.
         */
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position in the adapter, which is
            // NO_POSITION (-1) while the row is being removed or updates are pending.
            listener.onItemClick(view, getAdapterPosition(), false);
        }
    }

    /**
     * Null is rejected at once so that later size and get calls always have a list.
     */
    public OfferAdapter(Vector<Offer> modelData) {
        if (null == modelData) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.offers = modelData;

        DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
        displayOptionsBuilder.showImageForEmptyUri(R.drawable.ic_empty);
        displayOptionsBuilder.showImageOnFail(R.drawable.ic_error);
        displayOptionsBuilder.cacheInMemory(true);
        displayOptionsBuilder.cacheOnDisk(true);
        displayOptionsBuilder.considerExifParams(true);
        // NONE keeps the decoded thumbnail at its original size.
        displayOptionsBuilder.imageScaleType(ImageScaleType.NONE);
        displayOptionsBuilder.displayer(new SimpleBitmapDisplayer());
        this.displayOptions = displayOptionsBuilder.build();
    }

    @Override
    public int getItemCount() {
        // One extra row for the ad, but only with two or more offers and an ad position within
        // them or just after them. For example, 5 offers give 6 rows, while 1 offer gives 1 row and
        // no ad slot.
        if (AppSettings.nativeAdsEnabled || AppSettings.adRowEnabled) {
            // Example with a flag set: 3 offers and adPriority 3 give 4 rows with the ad last; 3
            // offers and adPriority 5 give 3 rows, and no row reaches the ad slot.
            if (offers.size() > 1 && offers.size() >= AppSettings.adPriority) {
                return offers.size() + 1;
            } else {
                return offers.size();
            }
        } else {
            return offers.size();
        }
    }

    /**
     * Each row becomes its own view type, so onCreateViewHolder finds the ad slot by viewType
     * alone, and RecyclerView reuses a holder only at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // viewType equals position, so this is the ad slot. With both flags off it is built as an
        // ordinary offer row; with only adRowEnabled it stays an empty row.
        if (viewType == AppSettings.adPriority) {
            if (AppSettings.nativeAdsEnabled || AppSettings.adRowEnabled) {
                if (AppSettings.nativeAdsEnabled) {
                    // Inflated detached because RecyclerView attaches the item itself; the
                    // holder's constructor starts the ad request right away.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) layoutInflater.inflate(R.layout.ad_unified, parent, false);
                    return new NativeAdViewHolder(adView);
                } else {
                    return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                    };
                }
            } else {
                View contactView = layoutInflater.inflate(R.layout.main_offer_view, parent, false);
                return new OfferViewHolder(contactView);
            }
        } else {
            View contactView = layoutInflater.inflate(R.layout.main_offer_view, parent, false);
            return new OfferViewHolder(contactView);
        }
    }

    /**
     * Trace with a flag set and adPriority 2: positions 0 and 1 bind offers 0 and 1, position 2 is
     * the ad, and positions 3 and 4 bind offers 2 and 3. With both flags off, index equals
     * position everywhere, including at adPriority.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        boolean isAd = false;
        // With ads enabled, rows after the ad slot are shifted by one
        int index = position;
        if (AppSettings.nativeAdsEnabled || AppSettings.adRowEnabled) {
            // This shift is applied first and then undone below for rows before the ad.
            index = position - 1;
        }
        // A position below adPriority means the row precedes the ad, so no shift applies. One equal to
        // adPriority with a flag set marks the ad row, and NativeAdViewHolder fills that row
        // itself.
        if (viewHolder.getLayoutPosition() < AppSettings.adPriority) {
            isAd = false;
            index = position;
        } else {
            if (viewHolder.getLayoutPosition() == AppSettings.adPriority) {
                if (AppSettings.nativeAdsEnabled || AppSettings.adRowEnabled) {
                    isAd = true;
                }
            }
        }

        // Ad rows are not bound here: NativeAdViewHolder loads and fills its own view, and the
        // empty adRowEnabled row has nothing to show.
        if (!isAd) {
            try {
                // For a non-ad position onCreateViewHolder built an OfferViewHolder, because
                // viewType equals position.
                OfferViewHolder holder = (OfferViewHolder) viewHolder;
                final Offer curOffer = offers.get(index);

                holder.titleView.setText(curOffer.title);
                // The emp placeholder shows until the loader delivers the thumbnail.
                holder.imageView.setImageResource(R.drawable.emp);
                // The singular string is used only for exactly one page: 1 gives "1 " plus
                // src_page, and 3 gives "3 " plus src_pages.
                if (curOffer.pageCount == 1) {
                    holder.dateView.setText(curOffer.pageCount + " " + MainTab.instance.getResources().getString(R.string.src_page));
                } else {
                    holder.dateView.setText(curOffer.pageCount + " " + MainTab.instance.getResources().getString(R.string.src_pages));
                }
                holder.viewsView.setText(curOffer.views + " " + MainTab.instance.getResources().getString(R.string.src_view));

                // The thumbnail URL is AppSettings.baseUrl, then the thumbs_url string, then the
                // offer's thumbnail name.
                final String image = AppSettings.baseUrl + MainTab.instance.getResources().getString(R.string.thumbs_url) + offers.get(index).thumbnail;
                try {
                    // The holder is the loading listener, so it hides its own progress bar on
                    // completion, failure or cancel. An exception thrown by this call is swallowed
                    // and leaves the placeholder showing.
                    MainTab.imageLoader.displayImage(image, holder.imageView, displayOptions, holder);
                } catch (Exception e) {
                }
                // Replaced on every bind. The click position comes from the adapter at click time, not
                // from this bind's position.
                holder.setListener(new OnItemClickListener() {

                    // Trace with a flag set and adPriority 2: a click at position 4 lies past the
                    // ad, becomes 3 and sends AppSettings.offers entry 3, while a click at
                    // position 1 sends entry 1. The entry comes from AppSettings.offers, not from
                    // this adapter's Vector.
                    @Override
                    public void onItemClick(View view, int position, boolean isLongClick) {

                        Intent intent = new Intent(MainTab.instance, CatalogActivity.class);

                        if (AppSettings.nativeAdsEnabled || AppSettings.adRowEnabled) {
                            if (viewHolder.getLayoutPosition() > AppSettings.adPriority) {
                                position = position - 1;
                                intent.putExtra("selected_offer", AppSettings.offers.get(position));
                            } else {
                                intent.putExtra("selected_offer", AppSettings.offers.get(position));
                            }
                        } else {
                            intent.putExtra("selected_offer", AppSettings.offers.get(position));
                        }
                        // The catalogue opens at its first page.
                        intent.putExtra("curPageIndex", 0);
                        MainTab.instance.startActivity(intent);
                    }
                });
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static so that the static NativeAdViewHolder can call it without an adapter. It registers
     * each asset view, fills it, and binds the ad last with setNativeAd; no price or store view is
     * registered. A null icon is set GONE, while a null rating or advertiser is set INVISIBLE and
     * keeps its space.
     */
    private static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // vc.hasVideoContent() decides which one view shows the main asset; the other is hidden with GONE.
        if (vc.hasVideoContent()) {
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);

        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            // Only the first image is shown, when the ad has one.
            if (!nativeAd.getImages().isEmpty())
                mainImageView.setImageDrawable(((NativeAd.Image) nativeAd.getImages().get(0)).getDrawable());

        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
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

    /**
     * Holds one native-ad row and sends its ad request from the constructor, so each ad holder
     * that RecyclerView creates issues one request.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * The inflated ad layout, which the load callback fills.
         */
        UnifiedNativeAdView adView;

        public NativeAdViewHolder(UnifiedNativeAdView view) {
            super(view);

            try {
                this.adView = view;

                // The ad unit comes from AppSettings.adNativeId and the context from the static
                // MainTab.instance.
                AdLoader.Builder builder =
                        new AdLoader.Builder(MainTab.instance,
                                AppSettings.adNativeId);
                builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                        // A failure while filling the view is logged to Crashlytics under the key
                        // populateUnified1 rather than thrown out of the ad callback.
                        try {
                            populateUnifiedNativeAdView(unifiedNativeAd, view);
                        } catch (Exception exeption) {
                            exeption.printStackTrace();
                            Crashlytics.setString("key", "populateUnified1");
                            Crashlytics.logException(exeption);
                        }
                    }
                });

                // Set options for media ads.
                VideoOptions videoOptions =
                        new VideoOptions.Builder().setStartMuted(true).build();

                // Video assets start muted through these options.
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();

                builder.withNativeAdOptions(adOptions);

                builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        // onAdLoaded makes the view visible. A failed load does nothing, so the view
                        // keeps its inflated visibility.
                        view.setVisibility(View.VISIBLE);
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
                // Returns at once; the load listener and AdListener callbacks arrive later.
                adLoader.loadAd(adRequest);
            } catch (Exception exeption) {
                // Any failure while setting up the request is logged under the key
                // ViewHolderAdmobNative, and the row stays as inflated.
                exeption.printStackTrace();
                Crashlytics.setString("key", "ViewHolderAdmobNative");
                Crashlytics.logException(exeption);
            }
        }
    }
}
