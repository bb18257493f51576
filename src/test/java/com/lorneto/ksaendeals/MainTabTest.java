/*
 * Tests the main screen against the server's fixed data: the offer list with its ad row, city
 * choice, the favourites and stores tabs, sharing, drawer rows and back-button handling. The
 * server object is shared by every test in the sandbox, so tests that change one of its settings
 * set it back in finally. The helpers scroll a row into view and wait for its holder, idle the
 * looper after clicks so fragment changes land, and step the drawer animation in 16 ms frames.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorneto.ksaendeals.adapter.OfferAdapter;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ratingdialog.RatingDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
    /**
     * The app link that every share text must contain.
     */
    private static final String LINK = "http://play.google.com/store/apps/details?id=com.lorneto.ksaendeals";

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static Fragment shown(MainTab main) {
        // Idles first, so a pending fragment transaction has been applied before the container is
        // read.
        shadowOf(getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.layout_main_container);
    }

    private static RecyclerView.ViewHolder row(MainTab main, int position) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out. Scrolling
        // brings the row into layout, and the wait lasts until its holder exists.
        list.scrollToPosition(position);
        AppHost.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String title(MainTab main, int position) {
        return ((TextView) row(main, position).itemView.findViewById(R.id.txt_title1)).getText().toString();
    }

    private static void click(MainTab main, int id) {
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Intent drawerItem(MainTab main, int position) {
        ListView list = main.findViewById(R.id.navList);
        // Passes a freshly built row view, so the click carries a real view for the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(getMainLooper()).idle();
        // Returns null when the row opened a fragment instead of an activity, which the drawer
        // checks rely on.
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Checks that the share was wrapped in a chooser, then unwraps the real share intent from
        // it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void animate(DrawerLayout drawer, BooleanSupplier done) {
        AppHost.until(() -> {
            // computeScroll advances the drawer's slide and idleFor moves the clock one frame, so
            // the animation completes in simulated time.
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            return done.getAsBoolean();
        });
    }

    @Test
    public void showsTheCityOffersWithAHiddenAdRowAndNoBanner() {
        MainTab main = AppHost.launch();

        // Four offers plus one ad row at position 2 make five items. The ad row is hidden, and the
        // later offers shift down one position, so the fourth offer sits at position 4.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Weekly Deals", title(main, 0));
        assertEquals("Ramadan Offers", title(main, 1));
        RecyclerView.ViewHolder ad = row(main, 2);
        assertTrue(ad instanceof OfferAdapter.NativeAdViewHolder);
        assertEquals(View.GONE, ad.itemView.getVisibility());
        assertEquals("Last Week", title(main, 4));
        assertEquals(View.GONE, main.findViewById(R.id.txt_pref_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adViewContainer).getVisibility());

        // The record in this reply is cut short, so no offer parses, the list hides and the empty
        // text shows.
        main.mainFragment.onOffersLoaded("offers#p_cut#Cut"); // no whole record
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_pref_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void withOnlyTheAdRowFlagTheAdRowStaysEmptyAndTheOffersAfterItShow() {
        // Setting 7 is changed for this launch only and set back to "1" in finally. The list still
        // has five rows, but row 2 carries no offer title.
        AppHost.start().settings().set(7, "0");
        try {
            MainTab main = AppHost.launch();

            assertEquals(5, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            // The ad row's view has no title field, which marks it as not an offer row.
            assertNull(row(main, 2).itemView.findViewById(R.id.txt_title1));
            assertEquals("Fresh Food", title(main, 3));
        } finally {
            AppHost.server.settings().set(7, "1");
        }
    }

    @Test
    public void anAdPositionPastTheOffersAddsNoAdRow() {
        // An ad position of 9 lies past the four offers, so no ad row is inserted and the list has
        // four items.
        AppHost.start().settings().set(17, "9");
        try {
            MainTab main = AppHost.launch();

            assertEquals(4, ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
            assertEquals("Last Week", title(main, 3));
        } finally {
            AppHost.server.settings().set(17, "2");
            // The app copies this value into a static at launch, so the static is reset along with
            // the server setting.
            AppSettings.adPriority = 2;
        }
    }

    @Test
    public void aSavedCityWithoutOffersShowsTheEmptyText() {
        // Preferences are preset as after an earlier run, with city 3 saved. The server has no
        // offers for that city.
        RuntimeEnvironment.getApplication().getSharedPreferences("QT_Offers", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putString("selectedCity", "3").commit();
        // Built directly rather than through launch(), because launch() waits for offers that
        // never arrive here.
        MainTab main = Robolectric.buildActivity(MainTab.class, AppHost.splashToMain()).setup().get();

        AppHost.until(() -> main.findViewById(R.id.txt_pref_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void choosingACitySavesItAndLoadsItsOffers() {
        MainTab main = AppHost.launch();
        // The spinner may have no adapter yet right after launch, so the test waits for one before
        // selecting.
        AppHost.until(() -> ((Spinner) main.toolbar.getMenu().findItem(R.id.spinner).getActionView()).getAdapter() != null);
        Spinner spinner = (Spinner) main.toolbar.getMenu().findItem(R.id.spinner).getActionView();

        // Spinner index 1 is city id "2", as the wait below confirms.
        spinner.setSelection(1);
        AppHost.until(() -> "2".equals(AppSettings.selectedCity) && !AppSettings.offers.isEmpty());

        assertEquals("2", main.getSharedPreferences("QT_Offers", Context.MODE_PRIVATE).getString("selectedCity", ""));
        assertEquals("Summer Sale", title(main, 0));
        assertEquals("Family Basket", title(main, 1));
    }

    @Test
    public void favouritesTabShowsTheFavouriteStoresOffersInTheCity() {
        MainTab main = AppHost.launch();
        // Set after launch: store ids 11 and 14 become favourites for the newest-offers tab.
        AppSettings.favoritesRaw = "11,14";

        click(main, R.id.layout_newest_offers);
        // Exactly two offers from those stores in the current city should list.
        AppHost.until(() -> AppSettings.offers.size() == 2);

        assertEquals("Weekly Deals", title(main, 0));
        assertEquals("Last Week", title(main, 1));
    }

    @Test
    public void favouritesTabWithoutFavouritesLeadsToTheStores() {
        MainTab main = AppHost.launch();

        // With no favourites, the favourites item shows a question layout whose add button leads
        // to the stores fragment.
        main.toolbar.getMenu().performIdentifierAction(R.id.menu_fav, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_prefQues).getVisibility());

        click(main, R.id.layout_add_pref);
        assertTrue(shown(main) instanceof StoresFragment);
    }

    @Test
    public void sharesTheAppLinkFromTheBarAndTheDrawer() {
        MainTab main = AppHost.launch();

        click(main, R.id.img_main_share_all);
        assertTrue(shared(shadowOf(main).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
        // The analytics hit is checked through the log tag the library writes to.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(l -> l.msg.contains("action=Share_App_Bar}")));
        assertTrue(shared(drawerItem(main, 3)).getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
    }

    @Test
    public void sharesToTheMatchingAppOrSaysItIsMissing() {
        MainTab main = AppHost.launch();

        // No app resolves a text share yet, so nothing starts and a toast says the app is missing.
        click(main, R.id.img_main_share_whats);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.share_whats_nf), ShadowToast.getTextOfLatestToast());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.whatchat";
        app.activityInfo.name = "com.example.whatchat.ShareActivity";
        // Registering an activity for text shares makes the same click target that package.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        click(main, R.id.img_main_share_whats);
        Intent share = shared(shadowOf(main).getNextStartedActivity());
        assertEquals("com.example.whatchat", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(LINK));
    }

    @Test
    public void drawerWithoutUpdateMapsOurAppsAndAboutOnePositionEarlier() {
        MainTab main = AppHost.launch();

        // Without an update there are six rows. Rows 1 and 5 open fragments, so no activity intent
        // is recorded for them.
        assertEquals(6, ((ListView) main.findViewById(R.id.navList)).getAdapter().getCount());
        assertEquals(Intent.ACTION_VIEW, drawerItem(main, 0).getAction());
        assertNull(drawerItem(main, 1));
        assertTrue(shown(main) instanceof SettingsFragment);
        assertEquals("market://details?id=com.lorneto.ksaendeals", drawerItem(main, 2).getDataString());
        assertEquals("market://search?q=pub:ExampleDev", drawerItem(main, 4).getDataString());
        assertNull(drawerItem(main, 5));
        assertTrue(shown(main) instanceof AdWithUsFragment);
    }

    @Test
    public void drawerWithAnUpdateOpensTheStoreListingAtPositionFour() {
        // A server version that differs from the app's own adds an update row, so the row count
        // and the later positions shift by one.
        AppHost.start().settings().set(11, "4.1");
        try {
            MainTab main = AppHost.launch();

            assertEquals(7, ((ListView) main.findViewById(R.id.navList)).getAdapter().getCount());
            assertEquals("market://details?id=com.lorneto.ksaendeals", drawerItem(main, 4).getDataString());
            assertEquals("market://search?q=pub:ExampleDev", drawerItem(main, 5).getDataString());
            assertNull(drawerItem(main, 6));
            assertTrue(shown(main) instanceof AdWithUsFragment);
        } finally {
            // Both the server setting and the copied static go back to the app's own version.
            AppHost.server.settings().set(11, AppSettings.versionCode);
            AppSettings.appVersion = AppSettings.versionCode;
        }
    }

    @Test
    public void backClosesTheDrawerThenReturnsFromTheStoresTabToTheOffers() {
        MainTab main = AppHost.launch();
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        View pane = main.findViewById(R.id.drawerPane);

        click(main, R.id.layout_main_bar_slide);
        // Opening and closing are animated, so each step waits through frames until the drawer
        // reaches the state.
        animate(drawer, () -> drawer.isDrawerOpen(pane));
        // Back with the drawer open only closes it, and the activity keeps running.
        main.onBackPressed();
        animate(drawer, () -> !drawer.isDrawerOpen(pane));
        assertFalse(main.isFinishing());

        click(main, R.id.layout_main_bar_aswaq);
        assertTrue(shown(main) instanceof StoresFragment);
        // Back from the stores tab returns to the offers fragment without the exit toast.
        main.onBackPressed();
        assertTrue(shown(main) instanceof MainFragment);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void backOnTheOffersAsksAgainThenExits() {
        MainTab main = AppHost.launch();

        // The first back on the offers only shows a toast, and the second one finishes the
        // activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_press_again), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theFifthExitShowsTheRateDialogInstead() {
        MainTab main = AppHost.launch();
        // The dialog's count starts at 4, so the next counted call is its fifth, and the second
        // back press shows the dialog instead of finishing.
        main.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE).edit().putInt("count", 4).commit();

        main.onBackPressed();
        main.onBackPressed();

        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rowsAfterTheAdRowShowAndOpenTheOfferOneIndexEarlier() {
        MainTab main = AppHost.launch();
        assertEquals("Ramadan Offers", title(main, 1));
        // Row 3 shows the third offer because row 2 is the ad, and clicking it opens r_fresh at
        // page 0. Row 1 maps straight to the second offer.
        assertEquals("Fresh Food", title(main, 3));
        row(main, 3).itemView.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("r_fresh", ((Offer) open.getSerializableExtra("selected_offer")).offerPath);
        assertEquals(0, open.getIntExtra("curPageIndex", -1));
        row(main, 1).itemView.performClick();
        assertEquals("r_ramadan", ((Offer) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("selected_offer")).offerPath);
    }
}
