/*
 * Holds the app's global state in static fields and fills it from SharedPreferences and from
 * server replies: feature and ad switches, ad unit ids, session keys, parsed city and category
 * lists, favorites and the preferences handle. initPreferences loads saved values at start, and
 * generateSessionKey prepares the encrypted session value before the settings request.
 * ResponseHandler builds throwaway instances to run parseSettings on the settings reply and
 * parseData on the cities reply, and both write only to the statics. The save methods write click
 * times and favorites back to the same QT_Offers preference file, and sendClickLog posts ad clicks
 * through NetworkRequest. Every screen reads and writes these statics directly.
 */
package com.lorneto.ksaendeals.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;
import com.lorneto.ksaendeals.MainTab;
import com.lorneto.ksaendeals.R;
import com.lorneto.ksaendeals.SplashActivity;
import com.lorneto.ksaendeals.model.Banner;
import com.lorneto.ksaendeals.model.Category;
import com.lorneto.ksaendeals.model.City;
import com.lorneto.ksaendeals.model.Offer;

import java.security.SecureRandom;
import java.util.Vector;

public class AppSettings {
    /**
     * Feature switches. parseSettings overwrites most of them from fields 0 to 10, 21 and 22 of
     * the settings reply and keeps these defaults when a field is missing or is neither 0 nor 1.
     * firstRun and englishLanguage come from preferences instead.
     */
    public static boolean adsEnabled = true,
            offersEnabled = true,
            bannersEnabled = true,
            interstitialsEnabled = false,
            facebookExitInterstitialEnabled = false,
            facebookMainBannerEnabled = true,
            fullscreenEnabled = false,
            nativeAdsEnabled = true,
            adRowEnabled = true,
            rateAppEnabled = true,
            storeNativeAdsEnabled = true,
            exitInterstitialEnabled = true,
            firstRun = true,
            englishLanguage = true;

    /**
     * On later runs initPreferences loads this from the notification preference; the first run
     * only saves true.
     */
    public static boolean notificationSetting = true;

    /**
     * openCounter is the stored launch count. refreshInterval, adPriority, adFrequency and
     * bannerFrequency come from fields 9, 17, 25 and 26 of the settings reply. flowState is 0 for
     * the list and 1 for full screen. parseSettings sets interstitialState to 1 when interstitials
     * are on but ads are off.
     */
    public static int
            openCounter = 0,
            adPriority = 2,
            refreshInterval = 1,
            sessionCounter,
            adFrequency = 2,
            bannerFrequency = 2,
            flowState,
            interstitialState;

    /**
     * Loaded from the adClicked and adClicked_Banners preferences and written back by
     * saveAdClicks; they are 0 when nothing has been saved.
     */
    public static long adClickTime, bannerClickTime;

    /**
     * generateSessionKey sets sessionKey to a fresh random value and encodedSessionKey to
     * plainSessionInput encrypted with it. parseSettings decrypts the reply with the same
     * sessionKey, so the key must not change between the request and its reply. englishFlag is the
     * string form of englishLanguage, and appVersion and the ad ids come from the settings reply.
     */
    public static String
            cipherKey1 = "CIPHER_KEY_1_PLACEHOLDER",
            encodedSessionKey = "",
            sessionKey = "",
            cipherKey2 = "CIPHER_KEY_2_PLACEHOLDER",
            baseUrl = "https://deals-api.example/",
            ipServiceUrl = "http://whatismyip.akamai.com/",
            plainSessionInput = "",
            englishFlag = "true",
            versionCode = "4.0",
            selectedCity = "1",
            appVersion = "4.0",
            adBannerId = "",
            adCatalogBannerId = "",
            adInterstitialId = "",
            adNativeId = "",
            adAppId = "",
            facebookInterstitialId = "",
            facebookExitInterstitialId = "",
            adBannerIdAlt = "",
            adExitInterstitialId = "";

    /*client Ip Service*/
    static String clientIp = "";

    /**
     * Set from field 16 of the settings reply; parseSettings uses it only after all fields are
     * read, to decide whether to add the fixed prefix to every ad id.
     */
    private static boolean usePubPrefix = true;
    /**
     * Split from favoritesRaw on commas. It stays null on the first run, and an empty favoritesRaw
     * gives an array with one empty element.
     */
    public static String[] favoriteIds;
    public static Vector<Offer> offers = new Vector<Offer>();
    /**
     * parseCities clears and refills cities, and parseCategories does the same for categories, so
     * each reply replaces the earlier list.
     */
    public static Vector<City> cities = new Vector<City>();
    public static Vector<Category> categories = new Vector<Category>();
    public static Vector<Banner> banners = new Vector<Banner>();
    /**
     * Comma-separated favorite ids, saved under favArr by saveFavorites and read back by
     * initPreferences.
     */
    public static String favoritesRaw = "";
    /**
     * initPreferences opens this. saveAdClicks opens it only if it is still null, and
     * saveFavorites always reopens it.
     */
    public static SharedPreferences preferences;


    /**
     * Creates a new random session key and stores the encrypted session input under it.
     */
    public static void generateSessionKey() {
        // The key is 16 characters from randomString, and parseSettings later uses this same key
        // to decrypt the settings reply.
        sessionKey = randomString(16);
        Encryptor encryptor = new Encryptor(sessionKey);
        byte[] cipherText;
        try {
            // If encrypt throws, only the stack trace is printed, so encodedSessionKey keeps its
            // previous value while sessionKey already holds the new one.
            cipherText = encryptor.encrypt(plainSessionInput);
            encodedSessionKey = Encryptor.bytesToString(cipherText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds len characters, each picked uniformly by SecureRandom from 36 upper-case letters and
     * digits. A len of 0 or less returns an empty string because the loop never runs.
     */
    public static String randomString(int len) {
        char[] allowedChars = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9".toCharArray();
        StringBuilder stringBuilder = new StringBuilder();
        SecureRandom randomUtils = new SecureRandom();

        for (int i = 0; i < len; i++) {
            int randomIndex = randomUtils.nextInt(allowedChars.length);
            stringBuilder.append(allowedChars[randomIndex]);
        }

        return stringBuilder.toString();
    }

    /**
     * Opens the QT_Offers file and either seeds defaults on the first run or loads saved values
     * into the statics, then always stores openCounter + 1. On the first run openCounter is still
     * 0 in memory, so the stored count ends as 1. On a later run with 5 stored, openCounter
     * becomes 5 and 6 is saved, while the in-memory value stays 5.
     */
    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE);
        // The firstRun key defaults to true when absent, so a fresh install takes this branch once
        // and marks it false. The static firstRun stays true for that launch.
        if (preferences.getBoolean("firstRun", true)) {
            SharedPreferences.Editor prEditor = preferences.edit();
            prEditor.putBoolean("firstRun", false);
            prEditor.putBoolean("notification", true);
            prEditor.putInt("openCounter", 1);
            prEditor.putBoolean("english", true);
            prEditor.putString("favArr", "");
            prEditor.putString("selectedCity", "1");
            prEditor.apply();
        } else {
            notificationSetting = preferences.getBoolean("notification", true);
            openCounter = preferences.getInt("openCounter", 1);
            englishLanguage = preferences.getBoolean("english", true);
            // englishFlag only ever changes to false here; nothing in this method sets it back to
            // true.
            if (!englishLanguage) {
                englishFlag = "false";
            }
            AppSettings.favoritesRaw = preferences.getString("favArr", "");
            favoriteIds = AppSettings.favoritesRaw.split(",");
            firstRun = false;
            adClickTime = preferences.getLong("adClicked", 0);
            bannerClickTime = preferences.getLong("adClicked_Banners", 0);
            selectedCity = preferences.getString("selectedCity", "1");
        }
        // This runs after both branches, so every call counts one more launch.
        try {
            SharedPreferences.Editor prEditor = preferences.edit();
            prEditor.putInt("openCounter", openCounter + 1);
            prEditor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load the Categories data ..
     *
     * @param data
     */
    private void parseCategories(String data) {
        // Fields are separated by # in groups of three. If the field count is not a multiple of
        // three, the last read of i + 1 or i + 2 goes past the end and throws, and the list is
        // left partly filled.
        AppSettings.categories.clear();

        String[] categories = data.split("#");
        for (int i = 0; i < categories.length; i += 3) {
            Category category_new = new Category();
            // each category spans three fields, which are read but not stored
            String first = categories[i];
            String second = categories[i + 1];
            String third = categories[i + 2];
            AppSettings.categories.add(category_new);
        }
    }

    /**
     * parse the cities info ..
     *
     * @param data
     */
    private synchronized void parseCities(String data) {
        // Starts at index 1, so field 0 is skipped, then reads groups of id, image URL and name.
        // For "x#5#img#Name" it adds one City with id 5 and name Name. The image URL is not kept,
        // and a trailing partial group throws ArrayIndexOutOfBoundsException.
        AppSettings.cities.clear();

        String[] cities = data.split("#");
        for (int i = 1; i < cities.length; i += 3) {
            City city_new = new City();
            city_new.cityId = (cities[i]);
            String imageUrl = cities[i + 1];
            city_new.cityName = (cities[i + 2]);
            AppSettings.cities.add(city_new);
        }
    }

    /*
     * Toggles the flow state between the list (0) and full screen (1)
     */
    public static void toggleFlowState() {
        // Switching to full screen needs fullscreenEnabled, and switching back to the list needs
        // offersEnabled. Otherwise flowState stays unchanged, so with both disabled the call does
        // nothing.
        if (flowState == 0 && fullscreenEnabled) {
            flowState = 1;
        } else if (flowState == 1 && offersEnabled) {
            flowState = 0;
        }
    }

    /**
     * Saves both click times, and can run before initPreferences because it opens the same file
     * itself.
     */
    public static void saveAdClicks(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor prEditor = preferences.edit();
        prEditor.putLong("adClicked", adClickTime);
        prEditor.putLong("adClicked_Banners", bannerClickTime);
        prEditor.apply();
    }

    /*General AD Log*/
    public static void sendClickLog(String adUnit) {
        // The version falls back to an empty string when the package lookup fails.
        // MainTab.instance must be set, since both try blocks use it.
        String versionName = "";
        try {
            versionName = MainTab.instance.getPackageManager().getPackageInfo(MainTab.instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            Crashlytics.logException(e1);
        }
        try {
            Uri.Builder logParams;
            // Posts the client IP (empty until the getIP reply arrives), device brand and model,
            // app version and ad unit as a form. The reply goes to a handler tagged ClickLog on
            // the main looper, and handleResult has no branch for that tag, so the reply is
            // dropped.
            logParams = new Uri.Builder()
                    .appendQueryParameter("ip", clientIp)
                    .appendQueryParameter("model", Build.BRAND + " " + Build.MODEL)
                    .appendQueryParameter("version", versionName)
                    .appendQueryParameter("code", adUnit);

            ResponseHandler rHandler = new ResponseHandler(MainTab.instance, "ClickLog", Looper.getMainLooper());
            NetworkRequest fRequest = new NetworkRequest(rHandler);
            // The URL is baseUrl, then the url string resource, then the click-log path.
            fRequest.postForm(
                    baseUrl + MainTab.instance.getResources().getString(R.string.url) + "/andr/clicks_log_en.php", logParams);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Always reopens the QT_Offers file, then saves favoritesRaw under favArr, the key
     * initPreferences reads back.
     */
    public static void saveFavorites(Context context) {
        preferences = context.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE);
        SharedPreferences.Editor pEditor = preferences.edit();
        pEditor.putString("favArr", AppSettings.favoritesRaw);
        pEditor.apply();
    }


    /**
     * Parse the recieved Settings to finalise the soft state
     *
     * @param reply
     */

    void parseSettings(String reply, SplashActivity activity) {
        // Decrypts the trimmed reply with the current sessionKey, splits the text on commas and
        // reads each field by position. A failure in decryption or in any step below, other than
        // the number fields that catch their own errors, shows the connection error on the splash
        // screen instead of opening the main tab.
        try {
            Encryptor encryptor = new Encryptor(AppSettings.sessionKey);
            byte[] plainText = encryptor.decrypt(reply.trim());
            // new String decodes the bytes with the platform default charset.
            String[] SettingsArr = new String(plainText).split(",");

            // Each boolean field must be exactly 0 or 1 after trimming; any other value or a
            // missing field keeps the current value. For example, "0,1" turns ads off, turns
            // offers on and leaves every later setting unchanged.
            if (SettingsArr.length > 0 && SettingsArr[0] != null && SettingsArr[0].trim().equals("0")) {
                adsEnabled = false;
            } else if (SettingsArr.length > 0 && SettingsArr[0] != null && SettingsArr[0].trim().equals("1")) {
                adsEnabled = true;
            }
            if (SettingsArr.length > 1 && SettingsArr[1] != null && SettingsArr[1].trim().equals("0")) {
                offersEnabled = false;
            } else if (SettingsArr.length > 1 && SettingsArr[1] != null && SettingsArr[1].trim().equals("1")) {
                offersEnabled = true;
            }
            if (SettingsArr.length > 2 && SettingsArr[2] != null && SettingsArr[2].trim().equals("0")) {
                bannersEnabled = false;
            } else if (SettingsArr.length > 2 && SettingsArr[2] != null && SettingsArr[2].trim().equals("1")) {
                bannersEnabled = true;
            }
            if (SettingsArr.length > 3 && SettingsArr[3] != null && SettingsArr[3].trim().equals("0")) {
                interstitialsEnabled = false;
            } else if (SettingsArr.length > 3 && SettingsArr[3] != null && SettingsArr[3].trim().equals("1")) {
                interstitialsEnabled = true;
            }
            if (SettingsArr.length > 4 && SettingsArr[4] != null && SettingsArr[4].trim().equals("0")) {
                facebookExitInterstitialEnabled = false;
            } else if (SettingsArr.length > 4 && SettingsArr[4] != null && SettingsArr[4].trim().equals("1")) {
                facebookExitInterstitialEnabled = true;
            }
            if (SettingsArr.length > 5 && SettingsArr[5] != null && SettingsArr[5].trim().equals("0")) {
                facebookMainBannerEnabled = false;
            } else if (SettingsArr.length > 5 && SettingsArr[5] != null && SettingsArr[5].trim().equals("1")) {
                facebookMainBannerEnabled = true;
            }
            if (SettingsArr.length > 6 && SettingsArr[6] != null && SettingsArr[6].trim().equals("0")) {
                fullscreenEnabled = false;
            } else if (SettingsArr.length > 6 && SettingsArr[6] != null && SettingsArr[6].trim().equals("1")) {
                fullscreenEnabled = true;
            }
            if (SettingsArr.length > 7 && SettingsArr[7] != null && SettingsArr[7].trim().equals("0")) {
                nativeAdsEnabled = false;
            } else if (SettingsArr.length > 7 && SettingsArr[7] != null && SettingsArr[7].trim().equals("1")) {
                nativeAdsEnabled = true;
            }
            if (SettingsArr.length > 8 && SettingsArr[8] != null && SettingsArr[8].trim().equals("0")) {
                adRowEnabled = false;
            } else if (SettingsArr.length > 8 && SettingsArr[8] != null && SettingsArr[8].trim().equals("1")) {
                adRowEnabled = true;
            }
            // A non-numeric refresh interval falls back to 1, and a missing field keeps the
            // current value.
            if (SettingsArr.length > 9 && SettingsArr[9] != null) {
                try {
                    AppSettings.refreshInterval = Integer.parseInt(SettingsArr[9].trim());
                } catch (Exception e) {
                    AppSettings.refreshInterval = 1;
                }
            }
            if (SettingsArr.length > 10 && SettingsArr[10] != null && SettingsArr[10].trim().equals("0")) {
                rateAppEnabled = false;
            } else if (SettingsArr.length > 10 && SettingsArr[10] != null && SettingsArr[10].trim().equals("1")) {
                rateAppEnabled = true;
            }
            if (SettingsArr.length > 11 && SettingsArr[11] != null) {
                // appVersion is trimmed, but the ad ids below are stored exactly as received,
                // spaces included.
                appVersion = SettingsArr[11].trim();
            }
            if (SettingsArr.length > 12 && SettingsArr[12] != null) {
                adBannerId = SettingsArr[12];
            }
            if (SettingsArr.length > 13 && SettingsArr[13] != null) {
                adCatalogBannerId = SettingsArr[13];
            }
            if (SettingsArr.length > 14 && SettingsArr[14] != null) {
                adInterstitialId = SettingsArr[14];
            }

            if (SettingsArr.length > 15 && SettingsArr[15] != null) {
                adNativeId = SettingsArr[15];
            }
            if (SettingsArr.length > 16 && SettingsArr[16] != null && SettingsArr[16].trim().equals("0")) {
                usePubPrefix = false;
            } else if (SettingsArr.length > 16 && SettingsArr[16] != null && SettingsArr[16].trim().equals("1")) {
                usePubPrefix = true;
            }
            // A non-numeric priority falls back to 2, the same as the field's default.
            if (SettingsArr.length > 17 && SettingsArr[17] != null) {
                try {
                    AppSettings.adPriority = Integer.parseInt(SettingsArr[17].trim());
                } catch (Exception e) {
                    AppSettings.adPriority = 2;
                }
            }

            if (SettingsArr.length > 18 && SettingsArr[18] != null) {
                AppSettings.facebookInterstitialId = SettingsArr[18];
            }
            if (SettingsArr.length > 19 && SettingsArr[19] != null) {
                AppSettings.facebookExitInterstitialId = SettingsArr[19];
            }
            if (SettingsArr.length > 20 && SettingsArr[20] != null) {
                AppSettings.adBannerIdAlt = SettingsArr[20];
            }
            if (SettingsArr.length > 21 && SettingsArr[21] != null && SettingsArr[21].trim().equals("0")) {
                storeNativeAdsEnabled = false;
            } else if (SettingsArr.length > 21 && SettingsArr[21] != null && SettingsArr[21].trim().equals("1")) {
                storeNativeAdsEnabled = true;
            }
            if (SettingsArr.length > 22 && SettingsArr[22] != null && SettingsArr[22].trim().equals("0")) {
                exitInterstitialEnabled = false;
            } else if (SettingsArr.length > 22 && SettingsArr[22] != null && SettingsArr[22].trim().equals("1")) {
                exitInterstitialEnabled = true;
            }
            if (SettingsArr.length > 23 && SettingsArr[23] != null) {
                AppSettings.adExitInterstitialId = SettingsArr[23];
            }

            if (SettingsArr.length > 24 && SettingsArr[24] != null) {
                AppSettings.adAppId = SettingsArr[24];
            }

            // A non-numeric frequency becomes 0 here, not the default of 2.
            if (SettingsArr.length > 25 && SettingsArr[25] != null) {
                try {
                    AppSettings.adFrequency = Integer.parseInt(SettingsArr[25].trim());
                } catch (Exception e) {
                    AppSettings.adFrequency = 0;
                }
            }
            if (SettingsArr.length > 26 && SettingsArr[26] != null) {
                try {
                    AppSettings.bannerFrequency = Integer.parseInt(SettingsArr[26].trim());
                } catch (Exception e) {
                    AppSettings.bannerFrequency = 0;
                }
            }
            // The prefix is added to every id, including ones the reply did not supply, so an
            // absent id becomes the bare prefix.
            if (usePubPrefix) {
                AppSettings.adBannerId = ("ca-app-pub-" + AppSettings.adBannerId);
                AppSettings.adCatalogBannerId = ("ca-app-pub-" + AppSettings.adCatalogBannerId);
                AppSettings.adInterstitialId = "ca-app-pub-" + AppSettings.adInterstitialId;
                AppSettings.adNativeId = "ca-app-pub-" + AppSettings.adNativeId;
                AppSettings.adBannerIdAlt = "ca-app-pub-" + AppSettings.adBannerIdAlt;
                AppSettings.adExitInterstitialId = "ca-app-pub-" + AppSettings.adExitInterstitialId;
                AppSettings.adAppId = "ca-app-pub-" + AppSettings.adAppId;
            }
            // interstitialState is set to 1 only when ads are off and interstitials are on;
            // otherwise it keeps its earlier value.
            if (interstitialsEnabled && !adsEnabled) {
                interstitialState = 1;
            }
            // Full screen without the offer list forces flowState to 1, the full-screen state that
            // toggleFlowState switches from.
            if (fullscreenEnabled && !offersEnabled) {
                flowState = 1;
            }
            rateAppEnabled = false;
            if (0 != 0) {
                adsEnabled = false;
            }

            // This line is reached only if everything above succeeded.
            activity.openMainTab();
        } catch (Exception e) {
            activity.setStatusText(activity.getResources().getString(R.string.con_error));
            e.printStackTrace();
        }
    }

    /**
     * Splits the cities reply on % into a cities part and a categories part and parses them in
     * that order. A reply with no % throws on ReplyArr[1] after the cities are already replaced,
     * and any exception is only printed.
     */
    public void parseData(String reply) {
        try {
            String[] ReplyArr = reply.split("%");
            this.parseCities(ReplyArr[0]);
            this.parseCategories(ReplyArr[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
