/*
 * Exercises CatalogActivity, the pager that shows an offer's pages. Each test launches the app,
 * clicks the first offer row and opens the catalog with the recorded intent. The tests then check
 * the paging arrows, the "n of m" indicator, the thumbnail grid's round trip, the store button,
 * sharing and the inserted ad page. move() waits for a pager scroll to settle by driving the
 * scroll and the looper in 16 ms frames.
 */
package com.lorneto.ksaendeals;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private MainTab main;

    @Before
    public void setUp() {
        main = AppHost.launch();
        // With this off, the catalog holds only the offer's four pages. The ad-page test switches
        // it on and gets five.
        AppSettings.rateAppEnabled = false;
    }

    /** What a click on the main list's first row (r_weekly, 4 pages, store 11) sends. */
    private Intent firstRowIntent() {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The row click records the intent instead of starting the activity, so the test reads it
        // back and opens the catalog itself.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r_weekly", offerOf(intent).offerPath);
        return intent;
    }

    private static Offer offerOf(Intent intent) {
        return (Offer) intent.getSerializableExtra("selected_offer");
    }

    private static CatalogActivity open(Intent intent) {
        return Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
    }

    private static void move(ViewPager pager, Runnable action) {
        // Starts as idle. If the action begins a scroll, the listener moves this off idle and the
        // wait lasts until the pager settles. If no scroll starts, the wait ends after one frame.
        int[] state = {ViewPager.SCROLL_STATE_IDLE};
        ViewPager.OnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                state[0] = newState;
            }
        };
        pager.addOnPageChangeListener(listener);
        action.run();
        AppHost.until(() -> {
            // computeScroll advances the pager's scroller and idleFor moves the clock by one 16 ms
            // frame, so the smooth scroll finishes in simulated time.
            pager.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            return state[0] == ViewPager.SCROLL_STATE_IDLE;
        });
        pager.removeOnPageChangeListener(listener);
    }

    private static String text(CatalogActivity cat, int id) {
        return ((TextView) cat.findViewById(id)).getText().toString();
    }

    private static int shown(CatalogActivity cat, int id) {
        return cat.findViewById(id).getVisibility();
    }

    @Test
    public void catalogShowsThePagesWithArrowsAndIndicatorAndCountsAView() {
        Intent intent = firstRowIntent();
        // Read before opening, so the expected count is the server's earlier value plus one.
        int views = AppHost.server.views("r_weekly");
        CatalogActivity cat = open(intent);
        ViewPager pager = cat.findViewById(R.id.myfivepanelpager);

        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1 of 4", text(cat, R.id.txt_indicator));
        assertEquals(View.GONE, shown(cat, R.id.img_cat_left));
        assertEquals(View.VISIBLE, shown(cat, R.id.img_cat_right));
        // The count can rise after open returns, so the test polls for it instead of checking
        // once.
        AppHost.until(() -> AppHost.server.views("r_weekly") == views + 1);

        // Pages 1 to 3 are reached with the right arrow. The indicator is one-based, so index 1
        // reads "2 of 4".
        for (int page = 1; page < 4; page++) {
            move(pager, () -> cat.findViewById(R.id.img_cat_right).performClick());
            assertEquals(page, pager.getCurrentItem());
            assertEquals((page + 1) + " of 4", text(cat, R.id.txt_indicator));
            assertEquals(View.VISIBLE, shown(cat, R.id.img_cat_left));
        }
        assertEquals(View.GONE, shown(cat, R.id.img_cat_right));
    }

    @Test
    public void thumbnailGridReopensTheCatalogAtThePickedPage() {
        CatalogActivity cat = open(firstRowIntent());
        cat.findViewById(R.id.menu_btn_thumbs).performClick();
        Intent toGrid = shadowOf(cat).getNextStartedActivity();
        assertEquals(CatalogGridActivity.class.getName(), toGrid.getComponent().getClassName());

        CatalogGridActivity grid = Robolectric.buildActivity(CatalogGridActivity.class, toGrid).setup().get();
        GridView gridView = grid.findViewById(R.id.gridView1);
        assertEquals(4, gridView.getAdapter().getCount());
        // Picking index 2 finishes both the grid and the first catalog and starts a fresh catalog
        // with curPageIndex 2, which reads "3 of 4".
        gridView.performItemClick(gridView.getAdapter().getView(2, null, gridView), 2, 0);

        assertTrue(grid.isFinishing());
        assertTrue(cat.isFinishing());
        Intent back = shadowOf(grid).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(2, back.getIntExtra("curPageIndex", -1));
        assertEquals("r_weekly", offerOf(back).offerPath);
        CatalogActivity again = open(back);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.myfivepanelpager)).getCurrentItem());
        assertEquals("3 of 4", text(again, R.id.txt_indicator));
    }

    @Test
    public void marketButtonOpensTheStoresOffers() {
        CatalogActivity cat = open(firstRowIntent());
        cat.findViewById(R.id.menu_btn_markets).performClick();
        Intent intent = shadowOf(cat).getNextStartedActivity();
        assertEquals(CompOffersActivity.class.getName(), intent.getComponent().getClassName());
        // The id "11" and the store name come from the first offer's record on the server.
        assertEquals("11", intent.getStringExtra("market_id"));
        assertEquals("Palm Market", intent.getStringExtra("market_name"));
    }

    @Test
    public void sharingSendsThePageImageWithPermissionAndTheLinkWithout() {
        // With storage permission granted, the share path sends the page image as a JPEG stream.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CatalogActivity cat = open(firstRowIntent());
        cat.findViewById(R.id.menu_btn_shall).performClick();
        Intent[] sent = new Intent[1];
        AppHost.until(() -> (sent[0] = shadowOf(cat).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, sent[0].getAction());
        Intent image = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/jpeg", image.getType());
        assertNotNull(image.getParcelableExtra(Intent.EXTRA_STREAM));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cat.findViewById(R.id.menu_btn_shall).performClick();
        // Without the permission, the click requests it with code 1000. Answering with a denial
        // makes the activity share a text link that carries the offer path instead.
        assertEquals(1000, shadowOf(cat).getLastRequestedPermission().requestCode);
        cat.onRequestPermissionsResult(1000, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent text = shadowOf(cat).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("r=r_weekly"));
    }

    @Test
    public void adPageHidesBothArrowsAndTheIndicatorSkipsIt() {
        // Saved so the finally block can restore the value that other tests rely on.
        int priority = AppSettings.adPriority;
        AppSettings.rateAppEnabled = true;
        AppSettings.adPriority = 2;
        try {
            CatalogActivity cat = open(firstRowIntent());
            ViewPager pager = cat.findViewById(R.id.myfivepanelpager);
            // The four offer pages plus one ad page make five, and the ad sits at index 2.
            assertEquals(5, pager.getAdapter().getCount());

            move(pager, () -> pager.setCurrentItem(2));
            // On the ad page both arrows are hidden.
            assertEquals(View.GONE, shown(cat, R.id.img_cat_left));
            assertEquals(View.GONE, shown(cat, R.id.img_cat_right));

            move(pager, () -> pager.setCurrentItem(3));
            // Index 3 reads "3 of 4" because the indicator skips the ad page at index 2.
            assertEquals("3 of 4", text(cat, R.id.txt_indicator));
            assertEquals(View.VISIBLE, shown(cat, R.id.img_cat_right));

            // The first nextPage is driven until the scroll settles on index 4. The second call,
            // made on the last page, leaves the pager there.
            move(pager, () -> cat.nextPage(null));
            cat.nextPage(null);
            assertEquals(4, pager.getCurrentItem());
            assertEquals("4 of 4", text(cat, R.id.txt_indicator));
            assertEquals(View.GONE, shown(cat, R.id.img_cat_right));
        } finally {
            // Restored in finally, so a failure cannot leave the ad page on for later tests.
            AppSettings.rateAppEnabled = false;
            AppSettings.adPriority = priority;
        }
    }
}
