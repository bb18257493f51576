/*
 * Shared setup for the Robolectric tests. start() brings up one DealsServer per sandbox, resets
 * the app's static state and points its URLs at the server. until() drives the main looper while
 * polling a condition. splashToMain() and launch() build on both to run the app's startup path and
 * return a MainTab whose offer list is on screen. Tests call start() or launch() first, because
 * every other helper assumes the app already targets the server.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.ksaendeals.network.AppSettings;
import com.lorneto.ksaendeals.server.DealsServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part in a run: the deals server's stand-in, the app pointed at it, and the main
 * looper driven until a result shows.
 */
public final class AppHost {
    /**
     * Kept across tests in the same sandbox, so the server starts only once. Tests also reach it
     * to change settings or read view counts.
     */
    public static DealsServer server;

    private AppHost() {
    }

    /**
     * Starts the server once for this sandbox, points the app at it and clears what an earlier
     * run in the same sandbox left in the app's statics.
     */
    public static DealsServer start() {
        if (server == null) {
            server = DealsServer.start();
        }
        // These statics survive between tests in one sandbox. Without clearing them, a launch
        // could see offers, favourites or a city left by an earlier test.
        AppSettings.offers.clear();
        AppSettings.cities.clear();
        AppSettings.banners.clear();
        AppSettings.favoritesRaw = "";
        AppSettings.favoriteIds = null;
        AppSettings.selectedCity = "1";
        AppSettings.englishLanguage = true;
        AppSettings.preferences = null;
        AppSettings.openCounter = 0;
        // A timer still running from an earlier MainTab could fire into this test's looper.
        if (MainTab.instance != null && MainTab.instance.startTimer != null) {
            MainTab.instance.startTimer.cancel(); // an earlier run's city poll
        }
        MainTab.instance = null;
        CatalogActivity.instance = null;
        // Set after the reset, so every request made from here on goes to this server.
        AppSettings.baseUrl = server.baseUrl();
        AppSettings.ipServiceUrl = server.ipUrl();
        // as a device without Google's advertising-ID service
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        return server;
    }

    /** Idles the main looper until the condition holds, for 10 s at most. */
    public static void until(BooleanSupplier done) {
        // Wall-clock deadline. The loop sleeps 20 ms between idles, which gives work on other
        // threads time to post to the looper. A condition that becomes true after 300 ms takes
        // about 15 rounds.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The intent the splash screen sends once the settings and the cities have arrived. */
    public static Intent splashToMain() {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        Intent[] next = new Intent[1];
        // The started intent is kept once found, because getNextStartedActivity removes it and
        // cannot return it twice. The wait then goes on until the cities list also fills.
        until(() -> (next[0] != null || (next[0] = splash.getNextStartedActivity()) != null)
                && !AppSettings.cities.isEmpty());
        return next[0];
    }

    /**
     * Launches the app as the launcher does and waits for the offers list, after the reload that
     * the city spinner's first selection starts.
     */
    public static MainTab launch() {
        start();
        MainTab main = Robolectric.buildActivity(MainTab.class, splashToMain()).setup().get();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Each clause covers a separate stage: a city name chosen, offers received, the progress
        // view hidden and the first row laid out. Once all hold, a test can click row 0 at once.
        until(() -> main.selectedCityName != null && !AppSettings.offers.isEmpty()
                && main.findViewById(R.id.progress_main).getVisibility() == View.GONE
                && !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(0) != null);
        return main;
    }
}
