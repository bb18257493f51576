/*
 * Routes a NetworkRequest's messages to the screen that made it, on the looper it was built with:
 * message 0 updates the splash status, 1 reports an error, and 2 passes the result on according to
 * the tag. The tag picks both the target and the cast, so it must match the constructor used.
 * Settings and comp_offers need an Activity, MainTab and companies need a Fragment, and share
 * needs an Activity and a Bitmap result.
 */
package com.lorneto.ksaendeals.network;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorneto.ksaendeals.CatalogActivity;
import com.lorneto.ksaendeals.CompOffersActivity;
import com.lorneto.ksaendeals.MainFragment;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.SplashActivity;
import com.lorneto.ksaendeals.StoresFragment;

public class ResponseHandler extends Handler {
    private Activity activity;
    private Fragment fragment;
    /**
     * An empty tag matches no branch, so a handler from the looper-only constructor ignores every
     * message except errors, which are printed.
     */
    private String tag = "";

    // can have connected to Activity or Fragment.
    public ResponseHandler(Activity caller, String incTag, Looper lp) {
        super(lp);
        this.activity = caller;
        this.tag = incTag;
    }

    // can have connected to Activity or Fragment.
    public ResponseHandler(Fragment caller, String incTag, Looper lp) {
        super(lp);
        this.fragment = caller;
        this.tag = incTag;
    }

    public ResponseHandler(Looper lp) {
        super(lp);
    }

    /**
     * Handles the messages sent by a request:
     * 0 when it starts, 1 on error, 2 with the result.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // start notification
                if (tag.equals("Settings")) {
                    ((SplashActivity) activity).setStatusText(activity.getResources().getString(R.string.con_connecting));
                }
                break;
            case 1:
                handleError(msg);
                break;
            case 2:
                handleResult(msg);
                break;
        }
    }

    /**
     * handles the error messages
     *
     * @param msg in case of error
     */
    private void handleError(Message msg) {
        // msg.obj holds the exception that NetworkRequest.run caught.
        Exception e = (Exception) msg.obj;
        if (tag.equals("Settings")) {
            ((SplashActivity) activity).setStatusText(activity.getResources().getString(R.string.con_error));
        } else if (tag.equals("MainTab")) {

        }
        e.printStackTrace();
    }

    private void handleResult(Message msg) {

        // results based on who calls
        if (tag.equals("Settings")) {
            AppSettings settings = new AppSettings();
            settings.parseSettings((String) msg.obj, (SplashActivity) activity);
        } else if (tag.equals("MainTab")) {
            ((MainFragment) fragment).onOffersLoaded((String) msg.obj);
        } else if (tag.equals("companies")) {
            ((StoresFragment) fragment).onCompaniesLoaded((String) msg.obj);
        } else if (tag.equals("comp_offers")) {
            ((CompOffersActivity) activity).parseOffers((String) msg.obj);
        } else if (tag.startsWith("share")) {
            ((CatalogActivity) activity).onImageReady((Bitmap) msg.obj);
        } else if (tag.equals("Cities")) {
            AppSettings settings = new AppSettings();
            settings.parseData((String) msg.obj);
        } else if (tag.startsWith("getIP")) {
            // The IP reply is cut to its first 30 characters before being stored for click logs.
            if (((String) msg.obj).length() > 30) {
                AppSettings.clientIp = ((String) msg.obj).subSequence(0, 30).toString();
            } else {
                AppSettings.clientIp = ((String) msg.obj);
            }
        }
    }

}
