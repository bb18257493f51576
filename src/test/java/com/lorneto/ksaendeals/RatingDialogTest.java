/*
 * Tests RatingDialog both as MainTab shows it and on its own over a bare Activity. The helpers
 * search the dialog's content tree for the rating bar and for a button by its label, set the stars
 * and click. Listener and callback events are appended to calls in the order they fire, so each
 * test can assert exactly which ones happened. Together the tests cover the show count, a high
 * rating opening the store listing, Later restarting the count, and a low rating sending a
 * feedback mail and ending the prompts.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ratingdialog.RatingDialog;
import ratingdialog.RatingDialogCallback;
import ratingdialog.RatingDialogListener;

@RunWith(RobolectricTestRunner.class)
public class RatingDialogTest {
    /**
     * Every dialog built here shares this log. JUnit creates a new test instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Depth-first search that returns the first view of the given type, also requiring that exact
     * text when text is non-null. The TextView cast runs only when text is non-null, so text must
     * be null for types such as RatingBar that are not TextViews. A miss returns null, which makes
     * the callers throw NullPointerException.
     */
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private void rate(Dialog dialog, int stars, int button) {
        // The button is matched by its label resolved from the dialog's context, so that string
        // must equal the button's text exactly.
        View content = dialog.findViewById(android.R.id.content);
        find(content, RatingBar.class, null).setRating(stars);
        find(content, Button.class, dialog.getContext().getString(button)).performClick();
    }

    private RatingDialog dialog(Activity activity) {
        RatingDialog dialog = new RatingDialog(activity, "feedback@mail.example");
        dialog.setListener(new RatingDialogListener() {
            public void onRatingSelected(int stars) { calls.add("selected " + stars); }
            public void onRatingSubmitted(int stars) { calls.add("submitted " + stars); }
        });
        dialog.setCallback(new RatingDialogCallback() {
            public void onRemindLater() { calls.add("later"); }
        });
        return dialog;
    }

    @Test
    public void fifthDoubleBackShowsTheDialogAndHighStarsOpenTheStoreListing() {
        // Sets the stored count in the RatingDialog preferences to 4, so the next check counts as
        // the fifth and shows the dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("RatingDialog", 0).edit().putInt("count", 4).commit();
        MainTab main = AppHost.launch();
        // The second back press is expected to bring up the rating dialog instead of leaving.
        // Idling the main looper runs whatever is queued before the assertions.
        main.onBackPressed();
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertSame(MainTab.rateDialog, ShadowDialog.getLatestDialog());
        assertTrue(MainTab.rateDialog.isShowing());
        assertTrue(find(MainTab.rateDialog.getWindow().getDecorView(), TextView.class,
                main.getString(R.string.rate_title2)).isShown());

        rate(MainTab.rateDialog, 5, R.string.rating_submit);
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void showsFromTheFifthCallUntilRatedAndLaterStartsTheCountAgain() {
        RatingDialog dialog = dialog(Robolectric.buildActivity(Activity.class).setup().get());
        // With 5 as the argument, calls one to four return false. The fifth call and every later
        // one return true until the dialog is rated or put off.
        for (int i = 0; i < 4; i++) {
            assertFalse(dialog.showIfNeeded(5));
        }
        assertTrue(dialog.showIfNeeded(5));
        assertTrue(dialog.showIfNeeded(5));
        assertTrue(dialog.isShowing());

        // Zero stars with Later fires only onRemindLater and neither listener method. The next
        // call returns false because the count starts over.
        rate(dialog, 0, R.string.rating_later);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("later"), calls);
        assertFalse(dialog.showIfNeeded(5));
    }

    @Test
    public void starsUnderTheThresholdSendAFeedbackMailAndRatingEndsTheAsking() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingDialog dialog = dialog(activity);
        // Three stars counts as low against a threshold of 4. showIfNeeded(1) shows the dialog on
        // the very first call.
        dialog.setThreshold(4);
        assertTrue(dialog.showIfNeeded(1));

        // Fires onRatingSelected and then onRatingSubmitted, then starts a chooser around an
        // ACTION_SENDTO mailto intent to the address given to the constructor. Afterwards even
        // showIfNeeded(1) returns false.
        rate(dialog, 3, R.string.rating_submit);
        assertEquals(List.of("selected 3", "submitted 3"), calls);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertFalse(dialog.showIfNeeded(1));
    }
}
