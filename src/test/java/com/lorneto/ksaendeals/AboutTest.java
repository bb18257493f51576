/*
 * Checks the about screen reached from the drawer: its rate, other-apps and privacy rows each
 * start a viewing activity. The test launches the app through AppHost, picks drawer row 5 and
 * reads the intents the activity records.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorneto.ksaendeals.network.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Before
    public void setUp() {
        AppHost.start();
        // Pins the app's version code before launch. MainTabTest shows that the drawer gains a row
        // when the server reports a different version, which shifts the later positions.
        AppSettings.versionCode = "4.0";
    }

    @Test
    public void aboutPageLinksToRatingOurAppsAndThePrivacyPolicy() {
        MainTab main = AppHost.launch();
        ((ListView) main.findViewById(R.id.navList)).performItemClick(null, 5, 0);
        // Idling runs the fragment transaction the click posted, so the container holds the new
        // fragment before the check.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_main_container) instanceof AdWithUsFragment);

        main.findViewById(R.id.layout_adwith_rate).performClick();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.layout_adwith_ourProgs).performClick();
        // getNextStartedActivity removes each recorded intent as it returns it, so each click's
        // intent is read exactly once and in order.
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        main.findViewById(R.id.layout_adwith_privacy).performClick();
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http", privacy.getData().getScheme());
    }
}
