/*
 * Tests the exit screen opened over a launched MainTab. Yes finishes both activities, and with a
 * loaded Facebook interstitial it waits for that ad's dismissal first. No closes only the exit
 * screen. The other-apps and rate rows start store intents, and the rate row appears only once the
 * open counter is high enough. MainTab.rateDialog is static, so setup clears it before each
 * launch.
 */
package com.lorneto.ksaendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lorneto.ksaendeals.network.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ratingdialog.RatingDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {
    private MainTab main;

    @Before
    public void setUp() {
        // Cleared before launch, so a dialog from an earlier test in the sandbox cannot be the one
        // checked.
        MainTab.rateDialog = null;
        main = AppHost.launch();
    }

    private static ExitActivity exit() {
        return Robolectric.buildActivity(ExitActivity.class).setup().get();
    }

    @Test
    public void yesWithoutALoadedAdClosesTheRateDialogMainTabAndTheExitScreen() {
        // The dialog is shown over the main activity, so the test can see the exit screen's Yes
        // close it.
        MainTab.rateDialog = new RatingDialog(main, "feedback@mail.example");
        MainTab.rateDialog.show();
        ExitActivity exit = exit();
        exit.findViewById(R.id.layout_exit_yes).performClick();
        assertFalse(MainTab.rateDialog.isShowing());
        assertTrue(main.isFinishing());
        assertTrue(exit.isFinishing());
    }

    @Test
    public void yesWithOnlyTheFacebookAdLoadedFinishesAllWhenThatAdCloses() {
        InterstitialAdListener[] shown = new InterstitialAdListener[1];
        // The anonymous subclass reports itself as loaded. Instead of showing, it captures the
        // listener that the exit path registered, so the test can fire the dismissal by hand.
        main.interstitialAd = new InterstitialAd(main, "fb-exit-inter-id") {
            private InterstitialAdListener listener;

            @Override
            public void setAdListener(InterstitialAdListener listener) {
                this.listener = listener;
            }

            @Override
            public boolean isAdLoaded() {
                return true;
            }

            @Override
            public boolean show() {
                shown[0] = listener;
                return true;
            }
        };
        // Switched on just before try, so the finally block turns it off even if an assertion
        // fails.
        AppSettings.facebookExitInterstitialEnabled = true;
        try {
            ExitActivity exit = exit();
            exit.findViewById(R.id.layout_exit_yes).performClick();
            // Showing the ad defers finishing, so the exit screen stays until the dismissal
            // callback.
            assertFalse(exit.isFinishing());

            // Firing the dismissal is what finishes both activities.
            shown[0].onInterstitialDismissed(main.interstitialAd);
            assertTrue(main.isFinishing());
            assertTrue(exit.isFinishing());
        } finally {
            AppSettings.facebookExitInterstitialEnabled = false;
        }
    }

    @Test
    public void noClosesOnlyTheExitScreen() {
        ExitActivity exit = exit();
        exit.findViewById(R.id.layout_exit_no).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void ourAppsOpensTheDeveloperPageAndRateShowsFromTheFifthOpening() {
        ExitActivity exit = exit();
        assertEquals(View.GONE, exit.findViewById(R.id.layout_exit_rate).getVisibility());
        exit.findViewById(R.id.layout_exit_ourapps).performClick();
        // The intent is recorded on main, so the other-apps row starts it through the main
        // activity.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        // At 5 the rate row appears, while at the reset value of 0 it stayed hidden.
        AppSettings.openCounter = 5;
        exit = exit();
        assertEquals(View.VISIBLE, exit.findViewById(R.id.layout_exit_rate).getVisibility());
        exit.findViewById(R.id.layout_exit_rate).performClick();
        assertEquals("market://details?id=" + exit.getPackageName(),
                shadowOf(exit).getNextStartedActivity().getDataString());
    }
}
