/*
 * Exercises the settings screen of MainTab. saveWith opens the second drawer item, checks radio
 * buttons and taps Save; the tests then read the QT_Offers preferences, AppSettings fields and the
 * topics FirebaseMessaging reports. setUp sets notificationSetting on and hideNotifSettings off
 * before launch, so the notification choices are present in every test. The tests expect a save to
 * store both flags, log an analytics event, show a toast, return to MainFragment, and change the
 * global topic only when the notification choice differs from the stored one.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorneto.ksaendeals.network.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainTab main;

    @Before
    public void setUp() {
        AppHost.start();
        AppSettings.notificationSetting = true;
        SettingsFragment.hideNotifSettings = false;
        main = AppHost.launch();
    }

    /**
     * Position 1 of the navigation list opens settings. The looper is idled after that click and
     * after Save so fragment changes and the toast are finished before the assertions.
     */
    private void saveWith(int... radios) {
        ((ListView) main.findViewById(R.id.navList)).performItemClick(null, 1, 0);
        shadowOf(getMainLooper()).idle();
        for (int id : radios) {
            ((RadioButton) main.findViewById(id)).setChecked(true);
        }
        main.findViewById(R.id.setting_save_layout).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The tests take a subscription to the global topic as the measure of notifications being on.
     */
    private static boolean subscribed() {
        return FirebaseMessaging.getInstance().getTopics().contains("global");
    }

    @Test
    public void savedChoicesAreStoredAndFollowedByTheTopicThenTheOffersReturn() {
        SharedPreferences prefs = main.getSharedPreferences("QT_Offers", 0);
        assertTrue(subscribed());

        // Off and Arabic: each getBoolean default is the opposite of the expected value, so a
        // missing key fails the check. The topic must be dropped and a notifi_Off action must
        // appear under the GoogleAnalytics log tag.
        saveWith(R.id.radioB_settings_off, R.id.radioB_settings_ar);
        assertFalse(prefs.getBoolean("notification", true));
        assertFalse(prefs.getBoolean("english", true));
        assertFalse(AppSettings.englishLanguage);
        assertFalse(subscribed());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("action=notifi_Off")));
        assertEquals(main.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.layout_main_container) instanceof MainFragment);

        // Reopening settings from MainFragment and saving on and English restores both flags and
        // the subscription.
        saveWith(R.id.radioB_settings_on, R.id.radioB_settings_en);
        assertTrue(prefs.getBoolean("notification", false));
        assertTrue(prefs.getBoolean("english", false));
        assertTrue(AppSettings.englishLanguage);
        assertTrue(subscribed());
    }

    @Test
    public void savingAnUnchangedNotificationChoiceLeavesTheTopicAlone() {
        SharedPreferences prefs = main.getSharedPreferences("QT_Offers", 0);
        // The stored value and the chosen value both say off while the topic is subscribed, so
        // saving must leave the subscription in place. The second half repeats this with on and no
        // subscription.
        prefs.edit().putBoolean("notification", false).commit();
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        saveWith(R.id.radioB_settings_off);
        assertTrue(subscribed());

        prefs.edit().putBoolean("notification", true).commit();
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");
        saveWith(R.id.radioB_settings_on);
        assertFalse(subscribed());
    }
}
