/*
 * Tests the stores tab and CompOffersActivity against the app's loaded data: four stores with ids
 * 11 to 14 in grid order, each with its own offer list. setUp turns off store native ads before
 * every test, and only the last test turns them back on. The grid helpers read the cell names,
 * type into the SearchView and tap a cell's star, returning the toast. The offer helpers build
 * CompOffersActivity for a store id, wait for its rows, and read or click a row after scrolling to
 * it.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    /**
     * The grid order expected after loading and after a search is cleared.
     */
    private static final List<String> ALL = Arrays.asList("Palm Market", "Oasis Mart", "Garden Store", "Noor Electronics");
    private MainTab main;
    private View stores;

    @Before
    public void setUp() {
        AppHost.start();
        AppHost.splashToMain();
        AppSettings.storeNativeAdsEnabled = false;
        AppSettings.adPriority = 2;
    }

    private void openStores() {
        main = AppHost.launch();
        showStores();
    }

    /**
     * Clicking the stores bar item swaps the fragment in the main container. Its view is read only
     * after idling, and the wait ends once all four stores show.
     */
    private void showStores() {
        main.findViewById(R.id.layout_main_bar_aswaq).performClick();
        shadowOf(getMainLooper()).idle();
        stores = main.getFragmentManager().findFragmentById(R.id.layout_main_container).getView();
        AppHost.until(() -> names().equals(ALL));
    }

    private GridView grid() {
        return stores.findViewById(R.id.gridView_categories);
    }

    /**
     * Reads only the cells the GridView has created as children, so it reflects what is laid out,
     * not the adapter's full data.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid().getChildCount(); i++) {
            names.add(text(grid().getChildAt(i), R.id.txt_category));
        }
        return names;
    }

    private void search(String text) {
        ((SearchView) stores.findViewById(R.id.search_stores)).setQuery(text, false);
    }

    /**
     * Each tap toggles the store as a favourite, and the toast text tells whether it was added or
     * removed.
     */
    private String star(int cell) {
        grid().getChildAt(cell).findViewById(R.id.img_prefered).performClick();
        return ShadowToast.getTextOfLatestToast().toString();
    }

    private static String savedFavourites() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("QT_Offers", 0).getString("favArr", null);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(CompOffersActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static CompOffersActivity storeOffers(String id, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompOffersActivity.class)
                .putExtra("market_id", id).putExtra("market_name", name);
        CompOffersActivity offers = Robolectric.buildActivity(CompOffersActivity.class, intent).setup().get();
        RecyclerView list = offers.findViewById(R.id.recyclerView_offersList);
        AppHost.until(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return offers;
    }

    /**
     * Scrolls first because RecyclerView binds holders only near the viewport.
     * findViewHolderForAdapterPosition returns null until layout places that row.
     */
    private static View row(CompOffersActivity offers, int i) {
        RecyclerView list = offers.findViewById(R.id.recyclerView_offersList);
        list.scrollToPosition(i);
        AppHost.until(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String endLabel(CompOffersActivity offers, int i) {
        return text(row(offers, i), R.id.txt_offer_end_date);
    }

    private static Offer open(CompOffersActivity offers, int i) {
        row(offers, i).performClick();
        Intent next = shadowOf(offers).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
        return (Offer) next.getSerializableExtra("selected_offer");
    }

    @Test
    public void storesGridListsTheStoresKeepsAFavouriteFiltersAndOpensAStore() {
        openStores();
        assertEquals(ALL, names());

        // Starring cell 0, Palm Market, stores its id 11 both in AppSettings.favoritesRaw and
        // under favArr in QT_Offers.
        assertEquals(main.getString(R.string.src_favAdded), star(0));
        assertEquals("11", AppSettings.favoritesRaw);
        assertEquals("11", savedFavourites());

        // After filtering by Mart only Oasis Mart remains, so position 0 now holds it and the
        // click must send id 12, not the id of the unfiltered first cell.
        search("Mart");
        AppHost.until(() -> names().equals(Arrays.asList("Oasis Mart")));
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CompOffersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("market_id"));
        assertEquals("Oasis Mart", next.getStringExtra("market_name"));

        showStores(); // a new stores tab, its search box empty, shows them all
        search("noor");
        AppHost.until(() -> names().equals(Arrays.asList("Noor Electronics")));
    }

    @Test
    public void storeSearchIgnoresCaseAndEmptyTextRestoresAllStores() {
        openStores();
        star(0);
        search("PALM");
        AppHost.until(() -> names().equals(Arrays.asList("Palm Market")));
        // Cell 0 is still Palm Market, starred earlier in this test, so a second tap removes it.
        assertEquals(main.getString(R.string.src_favRemoved), star(0));
        search("");
        AppHost.until(() -> names().equals(ALL));
    }

    @Test
    public void aSecondTapOnTheStarRemovesOnlyThatFavourite() {
        openStores();
        star(0);
        star(2);
        // Favourites are kept as ids joined by commas in the order they were starred: 11 for Palm
        // Market, then 13 for Garden Store.
        assertEquals("11,13", AppSettings.favoritesRaw);

        // Removing 11 from 11,13 must leave just 13, with no stray comma, both in memory and in
        // the saved preference.
        assertEquals(main.getString(R.string.src_favRemoved), star(0));
        assertEquals("13", AppSettings.favoritesRaw);
        assertEquals("13", savedFavourites());
    }

    @Test
    public void storeOffersAreListedAndCountedAndARowOpensItsCatalog() {
        CompOffersActivity offers = storeOffers("11", "Palm Market");
        assertFalse(((RecyclerView) offers.findViewById(R.id.recyclerView_offersList)).canScrollHorizontally(1));

        // The title is the promotion string, the store name, and the offer count in parentheses: 3
        // for store 11.
        assertEquals(offers.getString(R.string.storeOffers_prom) + " Palm Market (3)",
                text(offers, R.id.txt_title));
        assertEquals("Weekly Deals", text(row(offers, 0), R.id.textView_title));
        assertEquals("Valid for 10 days", endLabel(offers, 0));
        assertEquals("Last Week", text(row(offers, 1), R.id.textView_title));
        // An offer past its end date shows Ended in red text.
        assertEquals("Ended", endLabel(offers, 1));
        assertEquals(offers.getColor(R.color.red),
                ((TextView) row(offers, 1).findViewById(R.id.txt_offer_end_date)).getCurrentTextColor());
        assertEquals("Summer Sale", text(row(offers, 2), R.id.textView_title));
        assertEquals("Valid for 7 days", endLabel(offers, 2));

        Offer opened = open(offers, 1);
        assertEquals("r_lastweek", opened.offerPath);
        assertEquals(2, opened.pageCount);

        // parseOffers takes one #-separated record (path, title, store name, page count, end date,
        // store id 11, thumbnail) and tolerates the two extra trailing fields. The added offer
        // raises the count in the title from 3 to 4.
        offers.parseOffers("offers#p_new#New Deals#Palm Market#1#2030-01-01#0#11#t_new.jpg#p_cut#Cut");
        assertEquals(offers.getString(R.string.storeOffers_prom) + " Palm Market (4)",
                text(offers, R.id.txt_title));
    }

    @Test
    public void endDateLabelsForTomorrowTodayDaysAndAnUnparsableDate() {
        // The label depends on days left: zero gives Ends today, one gives Ends tomorrow, and more
        // gives Valid for N days.
        assertEquals("Ends tomorrow", endLabel(storeOffers("12", "Oasis Mart"), 0));

        CompOffersActivity garden = storeOffers("13", "Garden Store");
        assertEquals("Ends today", endLabel(garden, 0));
        assertEquals("Valid for 2 days", endLabel(garden, 1));

        // An end date that cannot be parsed, here soon, falls back to Valid until plus the raw
        // text. The parsed record is added as row 2.
        garden.parseOffers("offers#p_odd#Odd Deals#Garden Store#2#soon#0#13#t_odd.jpg");
        assertEquals("Valid until soon", endLabel(garden, 2));
    }

    @Test
    public void aNonNumericPageCountIsReadAsOnePage() {
        // Store 14's offer has a page count that is not a number. It is read as 1, and the label
        // uses the singular page.
        CompOffersActivity noor = storeOffers("14", "Noor Electronics");
        assertEquals(1, noor.offers.get(0).pageCount);
        assertEquals("1 page", text(row(noor, 0), R.id.offlist_txt_pages));
    }

    @Test
    public void withTheAdRowAtTwoTheOffersShiftByOneAndAllStayReachable() {
        AppSettings.storeNativeAdsEnabled = true;
        CompOffersActivity offers = storeOffers("11", "Palm Market");
        RecyclerView list = offers.findViewById(R.id.recyclerView_offersList);
        // With native ads on, the three Palm Market offers plus one ad row make 4 items. The ad
        // takes adapter position 2, so Summer Sale moves from 2 to 3.
        assertEquals(4, list.getAdapter().getItemCount());

        View ad = row(offers, 2);
        assertTrue(ad instanceof UnifiedNativeAdView);
        // The ad row is hidden here but still takes up position 2.
        assertEquals(View.GONE, ad.getVisibility());

        assertEquals("Summer Sale", text(row(offers, 3), R.id.textView_title));
        // Offers before the ad keep their positions. Position 3, after the ad, must still open the
        // third offer, j_summer.
        assertEquals("r_weekly", open(offers, 0).offerPath);
        assertEquals("r_lastweek", open(offers, 1).offerPath);
        assertEquals("j_summer", open(offers, 3).offerPath);
    }
}
