/*
 * Performs one HTTP request on its own thread and reports the outcome to a Handler. A caller
 * builds it with a handler and calls fetchText, postForm or loadImage; enqueue hands it to
 * RequestQueue, which calls run on a new thread. run sends message 0 at start, then message 2 with
 * the text or Bitmap, or message 1 with the exception, and finally tells the queue it is done so
 * the next pending request can start. The handler's looper decides which thread handles these
 * messages.
 */
package com.lorneto.ksaendeals.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkRequest implements Runnable {
    /**
     * 0 is a text GET, 1 a form POST and 4 an image GET; enqueue sets it before the queue runs the
     * request.
     */
    private int requestType;
    private String url = "";
    /**
     * Reply lines are appended here with their line breaks removed.
     */
    private String response = "";
    private Uri.Builder params;
    private Handler handler;

    public NetworkRequest(Handler handler) {
        this.handler = handler;
    }

    /**
     * The fields must be set before submit, because the queue may start run on another thread
     * right away.
     */
    public void enqueue(int type, String url, Uri.Builder params) {
        requestType = type;
        this.url = url;
        this.params = params;
        RequestQueue.getInstance().submit(this);
    }

    public void fetchText(String url) {
        enqueue(0, url, null);
    }

    public void postForm(String url, Uri.Builder p) {
        enqueue(1, url, p);
    }

    public void loadImage(String url) {
        enqueue(4, url, null);
    }

    @Override
    public void run() {
        // Gives this worker thread a looper, which run quits at the end.
        Looper.prepare();
        /*Calling handler to tells that you are starting now */
        handler.sendMessage(Message.obtain(handler, 0));
        try {
            Log.d("mai url ", url);
            URL urlObject = new URL(url);
            // Do get

            if (requestType == 0) {
                HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    response += temp;
                }
                reader.close();
                conn.disconnect();
            }
            // do post
            else if (requestType == 1) {
                HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // If params is null this throws, and the error is reported as message 1.
                String query = params.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();

                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String temp;
                while ((temp = reader.readLine()) != null) {
                    response += temp;
                }
                reader.close();
                conn.disconnect();
            }
            //load image
            //do get for binary data
            else if (requestType == 4) {
                HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
                conn.setDoInput(true);
                conn.connect();
                // decodeStream returns null when the data is not an image, and that null is still
                // sent as the result.
                Bitmap image = BitmapFactory.decodeStream(conn.getInputStream());
                conn.disconnect();
                Message completeMessage =
                        Message.obtain(handler, 2, image);
                handler.sendMessage(completeMessage);
            }

            // Types 0 and 1 send the collected text here; type 4 has already sent its Bitmap.
            if (requestType < 4) {
                Message completeMessage =
                        Message.obtain(handler, 2, response);
                handler.sendMessage(completeMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the handler gets message 1 with the exception and never gets message 2.
            handler.sendMessage(Message.obtain(handler, 1, e));
        }
        // Runs after both success and failure, so the queue always frees this slot.
        RequestQueue.getInstance().finish(this);
        Looper.myLooper().quit(); // nothing is posted to this thread, so it ends here
    }
}
