/*
 * Robolectric tests of the settings path: a settings reply is encrypted with the session key and
 * hex-encoded, then parsed by AppSettings into its static fields, and a successful parse moves the
 * splash screen on to MainTab. The launch and click tests run through AppHost and read
 * AppHost.server.clicks(), and they wait with AppHost.until instead of assuming any timing. All
 * the state lives in static AppSettings fields, so each test first sets the fields it later
 * asserts on. Encryptor is also tested directly for a round trip, lower-case hex output and
 * failure with the wrong key.
 */
package com.lorneto.ksaendeals.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorneto.ksaendeals.AppHost;
import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.SplashActivity;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Every test starts from AppHost.start(). The static AppSettings fields are not reset here, so
     * a test must not rely on values left by an earlier test.
     */
    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void launchLoadsTheEncryptedSettingsAndTheCitiesThenOpensMainTab() {
        // This is cleared first so that the assert below proves the launch itself filled the
        // banner id.
        AppSettings.adCatalogBannerId = "";
        Intent next = AppHost.splashToMain();

        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        assertEquals("ca-app-pub-catalog-banner-id", AppSettings.adCatalogBannerId);
        assertEquals(3, AppSettings.cities.size());
        // The list keeps server order: index 1 is the second city, with id "2" and name Jeddah.
        assertEquals("2", AppSettings.cities.get(1).cityId);
        assertEquals("Jeddah", AppSettings.cities.get(1).cityName);
        assertEquals(3, AppSettings.categories.size());
    }

    @Test
    public void publicIpArrivesFromItsSettingAndGoesOutWithAClickLog() {
        AppSettings.clientIp = "";
        AppHost.launch();
        // Work runs off the test thread, so the test waits on the field instead of reading it
        // straight after launch.
        AppHost.until(() -> !AppSettings.clientIp.isEmpty());
        assertEquals("127.0.0.1", AppSettings.clientIp);

        // The click count is taken first, so the new click is the entry at index before, whatever
        // earlier tests left in the list.
        int before = AppHost.server.clicks().size();
        AppSettings.sendClickLog("CatalogBanner");
        AppHost.until(() -> AppHost.server.clicks().size() > before);
        Map<String, String> click = AppHost.server.clicks().get(before);
        assertEquals("127.0.0.1", click.get("ip"));
        assertEquals("CatalogBanner", click.get("code"));
        // every request's worker thread ends once its reply is handed on
        AppHost.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(NetworkRequest.class.getName()))));
    }

    /**
     * Builds a reply the way the server would send it: the settings text is encrypted with key and
     * then hex-encoded.
     */
    private static String settingsReply(String key, String settings) throws Exception {
        return Encryptor.bytesToString(new Encryptor(key).encrypt(settings));
    }

    @Test
    public void parseSettingsReadsFlagsNumbersAndIdsAndPrefixesTheAdIds() throws Exception {
        // The activity is not created here, since this test only reads which activity it starts
        // next.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        AppSettings.sessionKey = "ABCDEF0123456789";
        AppSettings.interstitialState = 0;
        AppSettings.flowState = 0;
        // Twenty-seven comma-separated fields. The asserts show that a non-numeric field falls
        // back to a default (adPriority 2) and that, with ads off, ban and rew come back prefixed
        // with ca-app-pub-.
        new AppSettings().parseSettings(settingsReply(AppSettings.sessionKey,
                "0,0,1,1,0,1,1,0,0,3,1,4.1,app,ban,int,nat,1,x,s,t,alt,0,0,trk,rew,y,5"), splash);

        assertFalse(AppSettings.adsEnabled);
        assertFalse(AppSettings.offersEnabled);
        assertTrue(AppSettings.interstitialsEnabled);
        assertEquals(3, AppSettings.refreshInterval);
        assertEquals("4.1", AppSettings.appVersion);
        assertEquals(2, AppSettings.adPriority); // not a number: the default
        assertEquals(0, AppSettings.adFrequency);
        assertEquals(5, AppSettings.bannerFrequency);
        assertEquals("ca-app-pub-ban", AppSettings.adCatalogBannerId);
        assertEquals("ca-app-pub-rew", AppSettings.adAppId);
        assertEquals("t", AppSettings.facebookExitInterstitialId);
        assertFalse(AppSettings.rateAppEnabled);
        assertEquals(1, AppSettings.interstitialState); // interstitials without ads
        assertEquals(1, AppSettings.flowState); // fullscreen without offers
        assertEquals(MainTab.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // A shorter reply with 18 fields and ads enabled keeps ban unchanged, so the prefix
        // depends on the reply's fields rather than being added to every id.
        new AppSettings().parseSettings(settingsReply(AppSettings.sessionKey,
                "1,1,1,0,0,0,0,1,1,1,1,4.0,app,ban,int,nat,0,2"), splash);
        assertTrue(AppSettings.adsEnabled);
        assertEquals("ban", AppSettings.adCatalogBannerId);
    }

    @Test
    public void aReplyThatDoesNotDecryptLeavesTheSplashShowingTheConnectionError() throws Exception {
        // create() runs here, unlike in the test above, because the error text is read from a view
        // in the inflated layout.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        AppSettings.sessionKey = "ABCDEF0123456789";
        // The reply is encrypted with a different key from sessionKey, so decrypting it fails and
        // parsing goes no further.
        new AppSettings().parseSettings(settingsReply("0123456789ABCDEF", "1,1,1"), splash);

        assertEquals(splash.getString(R.string.con_error),
                ((TextView) splash.findViewById(R.id.txt_offact_similar)).getText().toString());
        // Null means no activity was started, so the splash screen stays up.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void toggleFlowStateSwitchesOnlyWhenTheOtherSideIsEnabled() {
        // Trace: from 0 the flow moves to 1 only while fullscreenEnabled is true, and from 1 it
        // returns to 0 only while offersEnabled is true. Otherwise the state stays as it is.
        AppSettings.flowState = 0;
        AppSettings.fullscreenEnabled = false;
        AppSettings.toggleFlowState();
        assertEquals(0, AppSettings.flowState);
        AppSettings.fullscreenEnabled = true;
        AppSettings.toggleFlowState();
        assertEquals(1, AppSettings.flowState);
        AppSettings.offersEnabled = false;
        AppSettings.toggleFlowState();
        assertEquals(1, AppSettings.flowState);
        AppSettings.offersEnabled = true;
        AppSettings.toggleFlowState();
        assertEquals(0, AppSettings.flowState);
    }

    @Test
    public void encryptorRoundTripsAndAWrongKeyFails() throws Exception {
        byte[] sent = new Encryptor("ABCDEF0123456789").encrypt("com.lorneto.ksaendeals");
        String hex = Encryptor.bytesToString(sent);
        // The 22 UTF-8 bytes of the input come out as 32 bytes, which is 64 hex digits.
        assertEquals(64, hex.length());
        assertEquals(hex.toLowerCase(), hex);
        assertArrayEquals("com.lorneto.ksaendeals".getBytes("UTF-8"), new Encryptor("ABCDEF0123456789").decrypt(hex));
        // Decrypting with a different 16-character key throws instead of returning wrong bytes.
        assertThrows(Exception.class, () -> new Encryptor("0123456789ABCDEF").decrypt(hex));
    }
}
