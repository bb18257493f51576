/*
 * Shows the details of one offer that arrives in the intent under "selected_offer". On creation it
 * records an analytics screen view, reports a view of the offer to the server through a
 * ResponseHandler tagged "OfferViews", loads the thumbnail and market images through the shared
 * image loader, fills the text fields and wires the click handlers. The thumbnail load reports
 * back through this class's ImageLoadingListener methods, which hide the progress view and keep
 * the bitmap in offerImage. The share buttons go through shareVia, which picks the first matching
 * installed app and shares an image when a bitmap is held, or text otherwise. The bottom banner
 * alternates between Audience Network and AdMob according to the shared AppSettings.flowState.
 */
package com.lorneto.ksaendeals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.network.NetworkRequest;
import com.lorneto.ksaendeals.network.ResponseHandler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.OutputStream;
import java.util.List;

public class  OfferActivity extends Activity implements ImageLoadingListener, View.OnClickListener{
	/**
	 * Set once in onCreate from the intent extra; nearly every method reads its fields.
	 */
	private Offer offer;	
	/**
	 * Stays null until the thumbnail finishes loading; shareVia checks it to choose between image
	 * and text sharing.
	 */
	Bitmap offerImage;
	/**
	 * Built in onCreate and read by loadOfferImages on every call, including the reload in
	 * onResume.
	 */
	DisplayImageOptions imageOptions;
	// Facebook ad banner at bottom
	AdView facebookAdView;	
	/**
	 * Created only when the AdMob branch of loadBannerAd runs, so it can be null in onDestroy.
	 */
	private com.google.android.gms.ads.AdView publisherAdView;
	// Tracker
	private Tracker tracker;
	
	// Handler for the offer views request
	ResponseHandler viewsHandler = new ResponseHandler(this, "OfferViews",  Looper.getMainLooper());
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer);		
		offer =(Offer) getIntent().getSerializableExtra("selected_offer");
		// Register Tracker
		try{
			// The following line triggers the creation of a Tracker for this app.
			tracker = ((OffersApplication) getApplication()).getTracker();
	        // Set screen name.
	        tracker.setScreenName("Selected Offer Screen");
	        // Send a screen view.
	        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }catch(Exception e){e.printStackTrace();}
		
		// Send the offer views request for the current offer
		NetworkRequest networkRequest = new NetworkRequest(viewsHandler);
		// offerPath is appended as the d query value; the reply is delivered to viewsHandler on
		// the main looper.
		networkRequest.fetchText(AppSettings.baseUrl+this.getResources().getString(R.string.url)+"/andr/offviews.php?d="+offer.offerPath);
		
		// Images are cached in memory only, drawn with corners rounded by 20 pixels, and
		// placeholders replace an empty URI or a failed load.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(false)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(20))
		.build();
		
		// This must come after imageOptions is built, because loadOfferImages passes imageOptions
		// to the loader.
		loadOfferImages();
		
		
		// Change Font family of screen components
		try{
			// If any of these views is missing, the resulting exception skips the remaining
			// setTypeface calls and is only logged.
			Typeface typeface= MainTab.arabicFont;
			((TextView) this.findViewById(R.id.txt_comp_offers)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_watch)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_share)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_title)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_comp_name)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_offer_d_title)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_offerd_date)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_offerd_views)).setTypeface(typeface);
			((TextView) this.findViewById(R.id.txt_offer_act_share)).setTypeface(typeface);
		}catch(Exception e){e.printStackTrace();}
		
		
		
		// Fill in offer data and set onClick Listener 
		((TextView) this.findViewById(R.id.txt_comp_offers)).setText(offer.marketName+" Offers");		
		((TextView) this.findViewById(R.id.txt_comp_name)).setText(offer.marketName);
		((TextView) this.findViewById(R.id.txt_offer_d_title)).setText(offer.title);
		((TextView) this.findViewById(R.id.txt_offerd_date)).setText(offer.pageCount+" "+this.getResources().getString(R.string.offerDetails_pages));
		((TextView) this.findViewById(R.id.txt_offerd_views)).setText(offer.views+" "+this.getResources().getString(R.string.src_view));
		
		
		// The thumbnail, zoom icon and watch layout all lead to the same catalog case in onClick.
		findViewById(R.id.img_offerd_thumb).setOnClickListener(this);
		findViewById(R.id.watch_layout).setOnClickListener(this);
		findViewById(R.id.layout_offers).setOnClickListener(this);
		findViewById(R.id.img_offer_zoom).setOnClickListener(this);
		findViewById(R.id.share_layout).setOnClickListener(this);
		findViewById(R.id.img_offshare_face).setOnClickListener(this);
		findViewById(R.id.img_offshare_whats).setOnClickListener(this);
		findViewById(R.id.img_offshare_twit).setOnClickListener(this);
		findViewById(R.id.img_offshare_gplus).setOnClickListener(this);
		findViewById(R.id.img_offshare_all).setOnClickListener(this);
		
		
		// Set advert bottom banner unless ads are disabled
		if(AppSettings.adsEnabled)
			loadBannerAd();
		
	}

	@Override
	protected void onDestroy() {
		// The banner views end with the screen that holds them.
		if (facebookAdView != null)
			facebookAdView.destroy();
		if (publisherAdView != null)
			publisherAdView.destroy();
		super.onDestroy();
	}

	// If the thumb image has not loaded in onCreate try loading the images again in this method
	@Override
	public void onResume(){
		super.onResume();
		ImageView view = (ImageView)findViewById(R.id.img_offerd_thumb);
		// A null drawable means neither the image nor a placeholder was set yet, so both images
		// are requested again, the market image included.
		if(view.getDrawable()==null){
			loadOfferImages();
		}
	}
	 
	// Load small and medium images for each offer
	private void loadOfferImages(){
		// The thumbnail URL is the base URL, the thumbs path and offer.thumbnail; the market image
		// uses the market ID plus ".jpg", so market 12 gives a path ending in "12.jpg".
		String smallImg=AppSettings.baseUrl+this.getResources().getString(R.string.thumbs_url)+offer.thumbnail;
		String mediumImg=AppSettings.baseUrl+this.getResources().getString(R.string.markets_url)+offer.marketId+".jpg";
		ImageView iv = (ImageView)this.findViewById(R.id.img_offerd_thumb);
		ImageView iv2 = (ImageView)this.findViewById(R.id.img_offerd_market);
		try{
			// Only the thumbnail load passes this activity as the listener, so only that image
			// hides the progress view and fills offerImage.
			MainTab.imageLoader.displayImage(smallImg, iv, imageOptions, this);
		}catch(Exception e){e.printStackTrace();}
		try{
			MainTab.imageLoader.displayImage(mediumImg, iv2, imageOptions);
		}catch(Exception e){e.printStackTrace();}
	}	
	
	
	 @Override
	    protected void onStart() {
	        super.onStart();
	        // This pairs with reportActivityStop in onStop so the analytics library can track when
	        // the screen is visible.
	        GoogleAnalytics.getInstance(this).reportActivityStart(this);
	        
	    }
	 
	 @Override
	    protected void onStop() {
	        super.onStop();
	        GoogleAnalytics.getInstance(this).reportActivityStop(this);
	    }
	/**
     * Shows banner ad at bottom of the screen.
     */
	// Set banner ad for Facebook Audience Network or for AdMob depending on the flow state
    private void loadBannerAd() {  
    	// The container stays hidden until a listener reports a loaded ad, so a failed or slow
    	// banner takes no space. The finally block toggles the flow state after success or an
    	// exception alike, so the next banner load switches networks even if neither branch ran.
    	final RelativeLayout rl = (RelativeLayout) findViewById(R.id.FBADContainer4);
    	rl.setVisibility(View.GONE);
        try{
        	// Audience Network is used only when flowState is 1 and fullscreen is enabled; tablets
        	// get the 90 dp banner height and other devices the 50 dp one.
        	if(AppSettings.flowState==1&&AppSettings.fullscreenEnabled){
	        	boolean isTablet = getResources().getBoolean(R.bool.isTablet);
	        	if (isTablet) facebookAdView = new com.facebook.ads.AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_90);        	
	         	else facebookAdView = new com.facebook.ads.AdView(this,"YOUR_PLACEMENT_ID",  AdSize.BANNER_HEIGHT_50);
	        	rl.addView(facebookAdView);
        		facebookAdView.loadAd();
	        	facebookAdView.setAdListener(new AdListener() {
	 				@Override
	 				public void onError(Ad ad, AdError error) {    
	 				    rl.setVisibility(View.GONE);
	 					// On failure the shared flow state is set to 0, the value the AdMob branch
	 					// tests on the next banner load.
	 					AppSettings.flowState=0;
	 					
	 				}
	 				
	 				
	 				@Override
	 				public void onLoggingImpression(Ad ad) {
	 				}
	 				
	 				@Override
	 				public void onAdLoaded(Ad ad) {
	 					rl.setVisibility(View.VISIBLE);
	 				}
	 				
	 				@Override
	 				public void onAdClicked(Ad ad) {        
	 				}
	 		      });
        	}
        	
        	// This branch requires flowState 0, so in a call where the Audience Network branch ran
        	// with flowState 1, this one is skipped.
        	if(AppSettings.flowState==0 && AppSettings.offersEnabled){
        		publisherAdView = new com.google.android.gms.ads.AdView(this);
        		publisherAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        		publisherAdView.setAdUnitId(AppSettings.adBannerId);
        		rl.addView(publisherAdView);
        		// Show the container from the ad listener
        		publisherAdView.setAdListener(new com.google.android.gms.ads.AdListener(){
        			
        		    @Override
        		    public void onAdLoaded() {
        		        super.onAdLoaded();
        		        // Only a successful load shows the container, so a failed AdMob request
        		        // leaves it gone.
        		        rl.setVisibility(View.VISIBLE);
        		    }
        		});
        		// Start loading the ad.
        		AdRequest adRequest = new AdRequest.Builder().build();
        		publisherAdView.loadAd(adRequest);
        	} 
        	
        
        }catch(Exception e){
        	e.printStackTrace();
        	
        }finally{
        	 // Toggle flow state
        	 AppSettings.toggleFlowState();
        }
    }
	
	 @Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The zoom icon appears only once a thumbnail exists, and the bitmap is kept for
				// shareWithImage.
				OfferActivity.this.findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
				OfferActivity.this.findViewById(R.id.img_offer_zoom).setVisibility(View.VISIBLE);
				offerImage= loadedImage;
				
			}
		
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
		
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure or cancel, offerImage stays null, so later shares fall back to text.
				OfferActivity.this.findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
				
			}
		
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				OfferActivity.this.findViewById(R.id.progress_offer_details).setVisibility(View.GONE);
				
			}
	
			
	// Share offer as a text message with a link
	public void shareAsText(Intent sendIntent){
		try{
			// The tracker comes from the application and may be null, so sending is wrapped and a
			// failure is only logged; the share still proceeds.
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share_Offer").setLabel(offer.offerPath+" "+offer.marketName).build());
		}catch(Exception e){e.printStackTrace();}
		
	    sendIntent.setType("text/plain");
	    // The link carries the offer path, e.g. path 345 gives "?r=345&pid=sa".
	    String url ="http://dealshare.example/share/yabalash_en.php?r="+offer.offerPath+"&pid=sa";

	    // The subject carries the offer title, and the body joins the share_body string with the
	    // link on a new line.
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
		sendIntent.putExtra(Intent.EXTRA_TEXT,this.getResources().getString(R.string.share_body)+" \n "+url);
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title2)));		
	}
		
	// Share offer as prompted image and text message
	public void shareWithImage(Intent sendIntent, boolean noUrl){
		// The store link is built from this app's package name, as in the rate action of
		// AdWithUsFragment.
		String playUrl="http://play.google.com/store/apps/details?id="+this.getPackageName();

	    sendIntent.setType("image/jpeg");
	    ContentValues values = new ContentValues();
	    values.put(MediaStore.Images.Media.TITLE, offer.title);
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	    // Each image share inserts a new row in the shared external image store and writes the
	    // bitmap into it as a JPEG at quality 100.
	    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    try{
	      OutputStream outstream;
	      outstream = getContentResolver().openOutputStream(uri);
	      offerImage.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
	      outstream.close();
	    }catch(Exception e){
	      // A write error is only printed, and the share continues with the URI that was inserted.
	      System.err.println(e.toString());
	    }
	    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
	    sendIntent.putExtra(Intent.EXTRA_SUBJECT, offer.title);
	    
		// With noUrl false the text is the title, a new line, share_body2 and the store link; with
		// noUrl true the title prefix is left out.
		sendIntent.putExtra(Intent.EXTRA_TEXT,(noUrl? "" :(offer.title+" \n "))+this.getResources().getString(R.string.share_body2)+" \n  "+playUrl);
		startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
		
	}
    
	// Filter in which application to share depending on the installed apps 
	private boolean shareVia(String app){
		try{
			tracker.send(new HitBuilders.EventBuilder().setCategory("Action").setAction("Share_Offer_"+app).setLabel(offer.offerPath+" "+offer.marketName).build());
		}catch(Exception e){e.printStackTrace();}
		// Only activities that accept ACTION_SEND with image/jpeg are listed, so an app that takes
		// text alone is never matched.
		Intent sendIntent =new Intent(Intent.ACTION_SEND);
		sendIntent.setType("image/jpeg");
		final PackageManager pm = getPackageManager();
		final List<ResolveInfo> matches = pm.queryIntentActivities(sendIntent, 0);
		boolean found=false;
		if (!matches.isEmpty()) {
		    for (final ResolveInfo match : matches) {
		        Log.i("resInfo",match.activityInfo.name.toLowerCase()+"Pack= "+match.activityInfo.packageName.toLowerCase());
		    	// The key is matched as a substring of the lower-cased package or activity name;
		    	// the keys passed from onClick are already lower case, and the first match ends
		    	// the loop.
		    	if (match.activityInfo.packageName.toLowerCase().contains(app)||match.activityInfo.name.toLowerCase().contains(app)) {
		            System.out.print("Share :" + match.activityInfo.packageName+" ** "+match.activityInfo.name);
		            found=true;
		            // For these keys an image is shared when a bitmap is held, with "twi" and
		            // "what" leaving the title prefix out; every other key, "face" included,
		            // always shares text.
		            if(app.equals("what")||app.equals("twi")||app.equals("mail")||app.equals("plus")||app.equals("inst")){
		    			sendIntent.setPackage(match.activityInfo.packageName);
		    			if(offerImage!=null)if(app.equals("twi")||app.equals("what")) shareWithImage(sendIntent,true);else shareWithImage(sendIntent,false);else shareAsText(sendIntent);
		            }else{
		    			sendIntent.setPackage(match.activityInfo.packageName);
		    			shareAsText(sendIntent);
		            }
		    		break;
		        }
		        
		    }
		}
		// A false result means no activity matched, and onClick then shows a not-found toast.
		return found;
	}
	
	


    @Override
	public void onClick(View v) {
		Intent intent;
    	switch(v.getId()){
    		case R.id.layout_offers: 
    			intent=new Intent(this, CompOffersActivity.class);
    			intent.putExtra("market_id", offer.marketId);
    			intent.putExtra("market_name", offer.marketName);
    			startActivity(intent);
    			break;
    		case R.id.img_offerd_thumb:
    		case R.id.img_offer_zoom:
    		case R.id.watch_layout:
    			intent=new Intent(this,CatalogActivity.class);
     			intent.putExtra("selected_offer", offer);
     			// The catalog always opens at page index 0.
     			intent.putExtra("curPageIndex", 0);
     			startActivity(intent);
    			
     			break;
    		case R.id.share_layout:
    			// Share offer as text
    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
    			// This and the img_offshare_all case both open the generic text chooser, with no
    			// package set.
    			shareAsText(sendIntent);
    			break;
    		case R.id.img_offshare_face:
    			if(!shareVia("face")) Toast.makeText(this, this.getResources().getString(R.string.share_face_nf), Toast.LENGTH_LONG).show();
    			break;
    		case R.id.img_offshare_whats:
    			if(!shareVia("what"))  Toast.makeText(this, this.getResources().getString(R.string.share_whats_nf), Toast.LENGTH_LONG).show();
    			break;
    		case R.id.img_offshare_twit:
    			if(!shareVia("twi")) Toast.makeText(this, this.getResources().getString(R.string.share_twit_nf), Toast.LENGTH_LONG).show();
    			break;
    		case R.id.img_offshare_gplus:
    			if(!shareVia("plus")) Toast.makeText(this, this.getResources().getString(R.string.share_gplus_nf), Toast.LENGTH_LONG).show();
    			break;
    		case R.id.img_offshare_all:
    			// General share dialog popup
    			Intent sendIntent2 = new Intent(Intent.ACTION_SEND);
    			shareAsText(sendIntent2);
    			break;
    	}
		
	}
	
	

}
