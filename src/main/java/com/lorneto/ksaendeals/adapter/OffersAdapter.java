/*
 * Drives the store's offer list in a RecyclerView. Each offer row shows the title, page count, a
 * remaining-days label and a thumbnail, and a tap opens CatalogActivity with that offer.
 * getItemViewType returns the position, so onCreateViewHolder can give the row at adPriority a
 * native ad view and every other row an OfferViewHolder. onBindViewHolder maps rows back to offer
 * indexes around the ad row. OfferViewHolder forwards clicks to the listener set at bind time and
 * hides its spinner when the thumbnail load ends.
 */
package com.lorneto.ksaendeals.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lorneto.ksaendeals.CatalogActivity;
import com.lorneto.ksaendeals.CompOffersActivity;
import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Offer list. When storeNativeAdsEnabled is on, one ad row is placed at index adPriority, and the offers
 * after it are shifted by one.
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private CompOffersActivity activity;
    private DisplayImageOptions displayOptions;
    /**
     * Offers drawn by the rows; the click handler reads activity.offers instead, using the same
     * index shift.
     */
    Vector<Offer> offers;

    public OffersAdapter(CompOffersActivity context, Vector<Offer> offers, DisplayImageOptions options) {
        activity = context;
        displayOptions = options;
        this.offers = offers;
    }


    @Override
    public int getItemCount() {
        // The ad row is added only when there are more offers than adPriority: with adPriority 3,
        // five offers give six rows, while three offers give three rows and no ad.
        return AppSettings.storeNativeAdsEnabled && offers.size() > AppSettings.adPriority ? offers.size() + 1 : offers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView recycles a holder only into the same
        // position, and onCreateViewHolder receives the position as viewType.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Maps the row to an offer index. With adPriority 3 and storeNativeAdsEnabled on, row 2 reads
        // offer 2, row 3 is the ad and is not bound, and row 5 reads offer 4. Rows whose position is
        // below adPriority keep their own index.
        int index=position;
        boolean show=true;
        if(AppSettings.storeNativeAdsEnabled){
            index=position-1;
        }
        if(holder.getLayoutPosition()<AppSettings.adPriority){
            index=position;
        }else if(holder.getLayoutPosition()==AppSettings.adPriority&& AppSettings.storeNativeAdsEnabled){
            show=false;
        }
        // The ad row is not bound here; only offer rows get content from this adapter.
        if(show) {
            OfferViewHolder offerHolder = ((OfferViewHolder) holder);
            // A single page uses the singular string, any other count the plural.
            if (offers.get(index).pageCount == 1) {
                offerHolder.pagesView.setText(offers.get(index).pageCount + " " + activity.getResources().getString(R.string.src_page));
            } else {
                offerHolder.pagesView.setText(offers.get(index).pageCount + " " + activity.getResources().getString(R.string.src_pages));
            }
            offerHolder.titleView.setText(offers.get(index).title);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                Date endDate = sdf.parse(offers.get(index).endDate);
                // dateDiff is the time left until the start of the end date, in days as a float,
                // and ourDiff is dateDiff plus one, truncated. 1.5 days left reads valid for 2
                // days and 0.4 reads ends tomorrow. -0.5 reads ends today, and -1.2 reads Ended
                // with the clock icon and red text.
                float dateDiff = endDate.getTime() - System.currentTimeMillis();
                dateDiff = dateDiff / (24 * 60 * 60 * 1000);
                int ourDiff = (int) (dateDiff + 1);
                if (dateDiff > 0) {
                    if (ourDiff == 1) {
                        offerHolder.endDateView.setText(activity.getString(R.string.ends_tomorrow));
                    } else {
                        offerHolder.endDateView.setText(activity.getString(R.string.valid_for) + " " + ourDiff + " " + activity.getString(R.string.Days));

                    }
                } else {
                    if (dateDiff > -1) {
                        offerHolder.endDateView.setText(activity.getString(R.string.ends_today));
                    } else {
                        offerHolder.endDateView.setText(activity.getString(R.string.Ended));
                        offerHolder.endDateIcon.setImageResource(R.drawable.clock);
                        offerHolder.endDateView.setTextColor(activity.getResources().getColor(R.color.red));
                    }

                }
            } catch (Exception e) {
                // An end date that cannot be parsed is reported to Crashlytics, and the raw string
                // is shown after the Valid_for2 label.
                com.crashlytics.android.Crashlytics.logException(e);

                offerHolder.endDateView.setText(activity.getString(R.string.Valid_for2) + " " + offers.get(index).endDate);
            }
            String imgUrl = AppSettings.baseUrl + activity.getResources().getString(R.string.thumbs_url) + offers.get(index).thumbnail;

            try {
                // The holder is the load listener, so its own spinner hides when this thumbnail
                // finishes.
                MainTab.imageLoader.displayImage(imgUrl, offerHolder.thumbView, displayOptions, offerHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each bind replaces the holder's listener, so a click always uses the latest binding.
            offerHolder.setClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(View v, int pos, boolean isLongClick) {
                    try {
                        // Any existing CatalogActivity instance is finished before the new one
                        // starts; errors while doing so are ignored.
                        if (CatalogActivity.instance != null) {
                            CatalogActivity.instance.finish();
                        }
                    } catch (Exception e) {
                    }
                    Intent myIntent = new Intent(activity, CatalogActivity.class);
                    // pos is the adapter position; past the ad row it drops by one, so with
                    // adPriority 3 a tap on row 5 opens offer 4.
                    if (AppSettings.storeNativeAdsEnabled && holder.getLayoutPosition() > AppSettings.adPriority) {
                        pos = pos - 1;
                        myIntent.putExtra("selected_offer", activity.offers.get(pos));
                    } else {
                        myIntent.putExtra("selected_offer", activity.offers.get(pos));
                    }
                    // The catalog is told to start at page index 0.
                    myIntent.putExtra("curPageIndex", 0);
                    activity.startActivity(myIntent);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The ad view is built only when viewType equals adPriority and ads are on; every other
        // type gets an offer row.
        if(viewType==AppSettings.adPriority&& AppSettings.storeNativeAdsEnabled) {
            UnifiedNativeAdView contentView = (UnifiedNativeAdView) inflater.inflate(R.layout.ad_unified_list, parent, false);
           viewHolder = new OfferAdapter.NativeAdViewHolder(contentView);
        }else {
            View view = inflater.inflate(R.layout.img_text_list_rimg, parent, false);
            Log.d("Admob","inflating native list");
            viewHolder = new OfferViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * One offer row; it is also the thumbnail load listener, so each row hides its own progress
     * bar.
     */
    public static final class OfferViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ImageLoadingListener {
        TextView titleView, endDateView, pagesView;
        ImageView thumbView, endDateIcon;
        private ProgressBar progressBar;
        private OnItemClickListener clickListener;

        /**
         * Looks up the row views once and applies the Arabic typeface to the text fields; a tap on
         * the row goes to onClick.
         */
        public OfferViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.textView_title);
            titleView.setTypeface(MainTab.arabicFont);
            pagesView = (TextView) itemView.findViewById(R.id.offlist_txt_pages);
            pagesView.setTypeface(MainTab.arabicFont);
            thumbView = (ImageView) itemView.findViewById(R.id.grid_item_image);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_offers_list);
            endDateView = (TextView) itemView.findViewById(R.id.txt_offer_end_date);
            endDateView.setTypeface(MainTab.arabicFont);
            endDateIcon = (ImageView) itemView.findViewById(R.id.img_offer_end_date);
            itemView.setOnClickListener(this);
        }

        public void setClickListener(OnItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes getAdapterPosition, which counts the ad row; the listener set in
            // onBindViewHolder turns it into an offer index.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }

        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        @Override
        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onLoadingCancelled(String arg0, View arg1) {
            progressBar.setVisibility(View.GONE);
        }

    }

}
