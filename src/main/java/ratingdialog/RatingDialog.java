/*
 * Builds its layout in code: a message, a five-star bar, and Submit and Later buttons.
 * showIfNeeded() keeps a call count in preferences and calls show() once the caller's limit is
 * reached, unless "rated" is already set. Every click dismisses the dialog first. Later resets the
 * count and notifies the callback. Submit reports the stars to the listener, sets "rated" and
 * picks the store or a mail chooser by comparing the stars with threshold.
 */
package ratingdialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorneto.ksaendeals.R;

/**
 * Asks for a star rating once it has been asked for often enough. Ratings at or over the threshold
 * lead to the store listing, lower ones to a feedback mail. Its count and the "rated" mark live in
 * its own preferences.
 */
public class RatingDialog extends Dialog implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {
    private final String feedbackEmail;
    private final SharedPreferences preferences;
    private final TextView messageView;
    private final RatingBar ratingBar;
    private final Button submitButton;
    private final Button laterButton;
    /**
     * Lowest star count sent to the store. With the default 4, ratings of 4 and 5 open the listing
     * and ratings of 0 to 3 open the mail chooser.
     */
    private int threshold = 4;
    /**
     * Both listener and callback are optional, and every use checks them for null first.
     */
    private RatingDialogListener listener;
    private RatingDialogCallback callback;

    public RatingDialog(Context context, String feedbackEmail) {
        super(context, android.R.style.Theme_Material_Light_Dialog);
        this.feedbackEmail = feedbackEmail;
        // A preferences file of its own, so its "count" and "rated" keys cannot clash with the
        // app's other preferences.
        preferences = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        messageView = new TextView(context);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        // Whole-star steps keep the rating on integer values, so the int casts in the handlers
        // drop nothing.
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);
        submitButton = new Button(context);
        submitButton.setText(R.string.rating_submit);
        submitButton.setOnClickListener(this);
        laterButton = new Button(context);
        laterButton.setText(R.string.rating_later);
        laterButton.setOnClickListener(this);
        layout.addView(messageView);
        layout.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(submitButton);
        layout.addView(laterButton);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public void setListener(RatingDialogListener listener) {
        this.listener = listener;
    }

    public void setCallback(RatingDialogCallback callback) {
        this.callback = callback;
    }

    public void setColor(int color) {
        ratingBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    /**
     * Counts this call and shows the dialog from the times-th call on, until the user has rated.
     */
    public boolean showIfNeeded(int times) {
        if (preferences.getBoolean("rated", false)) {
            return false;
        }
        // The count is stored before the check, so a call counts even when the dialog stays
        // hidden. With times 5, calls one to four return false and the fifth stores 5 and shows
        // the dialog. Later calls keep showing it until Submit sets "rated" or Later resets the
        // count to 0.
        int count = preferences.getInt("count", 0) + 1;
        preferences.edit().putInt("count", count).apply();
        if (count < times) {
            return false;
        }
        show();
        return true;
    }

    @Override
    public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
        // Fires on every change, including changes not made by the user, because fromUser is not
        // checked.
        if (listener != null) {
            listener.onRatingSelected((int) rating);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissing before either branch closes the dialog even if a startActivity call below
        // throws.
        dismiss();
        if (v == laterButton) {
            // After the reset, showIfNeeded has to climb back to its limit from zero before the
            // dialog shows again.
            preferences.edit().putInt("count", 0).apply();
            if (callback != null) {
                callback.onRemindLater();
            }
            return;
        }
        // Submitting with no star chosen gives 0, which is below any positive threshold and so
        // takes the mail path.
        int stars = (int) ratingBar.getRating();
        if (listener != null) {
            listener.onRatingSubmitted(stars);
        }
        // Stored before the store or mail activity starts, so showIfNeeded returns false from now
        // on even if that start fails.
        preferences.edit().putBoolean("rated", true).apply();
        if (stars >= threshold) {
            openStoreListing();
        } else {
            // The mail intent carries only a recipient, and the chooser lets the user pick which
            // app handles it.
            Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackEmail));
            getContext().startActivity(Intent.createChooser(mail, null));
        }
    }

    private void openStoreListing() {
        String packageName = getContext().getPackageName();
        try {
            // The store app's scheme is tried first. If no activity handles it, the same package
            // id is opened as a web page instead.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
