/*
 * Shows a grid of count numbered thumbnails from one server folder, loaded through
 * MainTab.imageLoader. The cell at position p loads image p+1, so a count of 12 loads 1.jpg
 * through 12.jpg. The adapter is its own image listener and hides the activity's
 * progress_cats_grid spinner when any load finishes, fails or is cancelled. The context passed in
 * must therefore be an Activity that contains that view.
 */
package com.lorneto.ksaendeals.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.network.AppSettings;

public class ImageGridAdapter extends BaseAdapter implements ImageLoadingListener {
    private Context context;
    private String folder;
    private DisplayImageOptions displayOptions;
    /**
     * Number of cells, taken as given from the caller.
     */
    private int count;

    public ImageGridAdapter(Context context, String folder, int count, DisplayImageOptions options) {
        this.context = context;
        this.count = count;
        this.folder = folder;
        displayOptions = options;
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }


    public View getView(int position, View convertView, ViewGroup parent) {

        // Each call inflates a new cell; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View grid = inflater.inflate(R.layout.img_list_catgrid, null);
        ImageView imageView = (ImageView) grid.findViewById(R.id.grid_image_allphotos);
        // The URL is baseUrl, the allthumb_url resource, the folder, a slash, then the 1-based
        // position: position 0 in folder x ends in x/1.jpg.
        String imgUrl = AppSettings.baseUrl + context.getResources().getString(R.string.allthumb_url) + folder + "/" + (position + 1) + ".jpg";
        try {
            // A load error is printed so one bad cell does not stop the grid.
            MainTab.imageLoader.displayImage(imgUrl, imageView, displayOptions, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return grid;
    }

    @Override
    public void onLoadingStarted(String arg0, View arg1) {
    }

    /**
     * The first cell to finish hides the shared spinner; later callbacks set GONE again, which
     * changes nothing.
     */
    @Override
    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
        ((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
        ((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(View.GONE);

    }

    @Override
    public void onLoadingCancelled(String arg0, View arg1) {
        ((Activity) context).findViewById(R.id.progress_cats_grid).setVisibility(View.GONE);
    }


}
