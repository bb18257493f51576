/*
 * Drives OfferActivity under Robolectric with the r_weekly offer taken from AppSettings.offers
 * after the app is launched. setUp builds the activity once per test and holds until its zoom
 * image is visible. The tests then check the bound texts, click views, and read the intent the
 * shadow activity recorded as the next one started. The share test clicks once with no matching
 * share target, then registers a fake image/jpeg ACTION_SEND handler with the shadow package
 * manager and clicks again.
 */
package com.lorneto.ksaendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.lorneto.ksaendeals.model.Offer;
import com.lorneto.ksaendeals.network.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferActivityTest {
    private Offer offer;
    private OfferActivity screen;

    @Before
    public void setUp() {
        AppHost.launch();
        // findFirst().get() throws NoSuchElementException if no loaded offer has path r_weekly, so
        // setUp fails before any test runs.
        offer = AppSettings.offers.stream().filter(o -> o.offerPath.equals("r_weekly")).findFirst().get();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfferActivity.class)
                .putExtra("selected_offer", offer);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the wait below.
        screen = Robolectric.buildActivity(OfferActivity.class, intent).setup().get();
        // The tests treat the zoom image turning visible as the sign that the details are bound,
        // which is also when the progress view is expected to be GONE.
        AppHost.until(() -> screen.findViewById(R.id.img_offer_zoom).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the oldest recorded start, or returns null if the click
     * started nothing. Each call uses up one intent, so every click must be paired with one read.
     */
    private Intent clickAndNext(int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void offerScreenShowsTheOfferAndOpensItsCatalogAndItsStoresOffers() {
        assertEquals("Palm Market", text(R.id.txt_comp_name));
        assertEquals("Weekly Deals", text(R.id.txt_offer_d_title));
        // The date field shows the page count, 4 pages, which matches the pageCount checked on the
        // catalog intent below.
        assertEquals("4 pages", text(R.id.txt_offerd_date));
        assertEquals(offer.views + " views", text(R.id.txt_offerd_views));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_offer_details).getVisibility());

        // Both the thumbnail and the watch layout must open the catalog with the same offer, and
        // each loop pass reads its own started intent.
        for (int id : new int[] {R.id.img_offerd_thumb, R.id.watch_layout}) {
            Intent catalog = clickAndNext(id);
            assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
            Offer sent = (Offer) catalog.getSerializableExtra("selected_offer");
            assertEquals("r_weekly", sent.offerPath);
            assertEquals(4, sent.pageCount);
        }

        Intent store = clickAndNext(R.id.layout_offers);
        assertEquals(CompOffersActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("11", store.getStringExtra("market_id"));
    }

    @Test
    public void messagingShareIsPinnedToTheInstalledAppOrToastsWithoutOne() {
        // With no share target registered, the click starts nothing and only shows the not-found
        // toast.
        assertNull(clickAndNext(R.id.img_offshare_whats));
        assertEquals(screen.getString(R.string.share_whats_nf), ShadowToast.getTextOfLatestToast());

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.whatchat";
        app.activityInfo.name = "com.example.whatchat.ShareActivity";
        // The handler is registered for ACTION_SEND with type image/jpeg, so the activity finds it
        // only if it queries that action and type.
        shadowOf(screen.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
        // The started intent carries the share intent in EXTRA_INTENT. That inner intent must be
        // pinned to the handler's package, keep the image type and carry a stream.
        Intent sent = clickAndNext(R.id.img_offshare_whats).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.whatchat", sent.getPackage());
        assertEquals("image/jpeg", sent.getType());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
