package ch.rawi.todolist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import ch.rawi.todolist.billing.BillingHandler;
import ch.rawi.todolist.view.activity.MainActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppTest {

    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;

    private final SharedPreferences store = context.getSharedPreferences("ch.rawi.todolist", Context.MODE_PRIVATE);

    /**
     * The banner stays hidden on the first run, so tests that need it start MainActivity twice and
     * use the second instance.
     */
    private MainActivity laterStart() {
        startMain();
        return startMain();
    }

    private static boolean bannerShown(MainActivity main) {
        AdView banner = main.findViewById(R.id.adView);
        // Being visible is not enough: the banner must also hold exactly one child view.
        return banner.getVisibility() == View.VISIBLE && banner.getChildCount() == 1;
    }

    private static MenuItem removeAdsEntry(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_remove_ads);
    }

    private boolean adsRemoved() {
        return store.getBoolean("removed_ads", false);
    }

    private int owned() {
        // Asks a new client for held in-app purchases, so consumed or never-bought products count
        // as zero.
        return BillingClient.newBuilder(context).build().queryPurchases("inapp").getPurchasesList().size();
    }

    @Test
    public void bannerShowsAfterTheFirstRunUnlessAdsAreRemoved() {
        MainActivity first = startMain();
        assertFalse(bannerShown(first));
        assertTrue(removeAdsEntry(first).isVisible());

        MainActivity later = startMain();
        assertTrue(bannerShown(later));

        // commit writes the flag synchronously, so the next start already sees ads as removed.
        store.edit().putBoolean("removed_ads", true).commit();
        MainActivity removed = startMain();
        assertFalse(bannerShown(removed));
        assertFalse(removeAdsEntry(removed).isVisible());
    }

    @Test
    public void removeAdsUnpaidChangesNothing() {
        MainActivity main = laterStart();
        // With no purchase staged, the flow grants nothing: the banner stays, the flag stays
        // false, no toast appears and nothing is owned.
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);

        assertTrue(bannerShown(main));
        assertFalse(adsRemoved());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, owned());
    }

    @Test
    public void removeAdsPurchaseIsAcknowledgedGrantedAndRestored() {
        MainActivity main = laterStart();
        // The purchase starts unacknowledged, and the assertion below checks that the flow
        // acknowledged this same object.
        Purchase bought = new Purchase("iap_remove_ads", "token", PURCHASED, false);
        BillingClient.setTestPurchase(bought);
        shadowOf(main).clickMenuItem(R.id.action_remove_ads);

        assertTrue(bought.isAcknowledged());
        assertEquals(context.getString(R.string.message_ads_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(adsRemoved());
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        // The banner is gone at once, but the menu entry is checked only after queued main-looper
        // work runs.
        ShadowLooper.idleMainLooper();
        assertFalse(removeAdsEntry(main).isVisible());

        // Clearing the flag and starting again tests restore: the purchase is still owned, so the
        // flag must be set again on start.
        store.edit().remove("removed_ads").commit();
        MainActivity next = startMain();
        assertTrue(adsRemoved());
        assertFalse(bannerShown(next));
        assertFalse(removeAdsEntry(next).isVisible());
    }

    @Test
    public void supportPurchaseIsConsumedAndThanked() {
        MainActivity main = startMain();
        BillingClient.setTestPurchase(new Purchase("iap_support_snack", "token", PURCHASED, false));
        main.getNavigationView().getMenu().performIdentifierAction(R.id.menu_support_developer, 0);
        // The product list dialog appears only after the looper runs, and its rows are read in
        // order.
        ShadowLooper.idleMainLooper();
        ListView products = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("[Coffee][Snack][Pizza]", texts(products));

        // Position 1 is Snack, matching the staged iap_support_snack purchase. owned() then being
        // 0 shows the purchase was consumed, not kept.
        products.performItemClick(products.getChildAt(1), 1, 1);
        ShadowLooper.idleMainLooper();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertNotNull(thanks.findViewById(R.id.dialog_support_thank_holder));
        assertEquals(0, owned());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_rate_app);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=ch.rawi.todolist", intent.getDataString());
    }

    /**
     * Feeds a single remove-ads purchase straight into the listener with the chosen response code,
     * state and acknowledgement, skipping the purchase flow.
     */
    private void update(BillingHandler billing, int response, int state, boolean acknowledged) {
        billing.onPurchasesUpdated(new BillingResult(response),
                Collections.singletonList(new Purchase("iap_remove_ads", "old", state, acknowledged)));
    }

    @Test
    public void onlyCompletedKnownPurchasesAreGranted() {
        MainActivity main = laterStart();
        BillingHandler billing = BillingHandler.getInstance();
        // None of these may grant: a pending purchase, a user-cancelled result, and a flow for the
        // unknown id iap_gold even though a completed remove-ads purchase is staged.
        update(billing, BillingClient.BillingResponseCode.OK, Purchase.PurchaseState.PENDING, true);
        update(billing, BillingClient.BillingResponseCode.USER_CANCELED, PURCHASED, true);
        BillingClient.setTestPurchase(new Purchase("iap_remove_ads", "token", PURCHASED, false));
        billing.launchPurchaseFlow("iap_gold");
        assertFalse(adsRemoved());
        assertTrue(bannerShown(main));

        // An OK result with a purchased remove-ads item grants, and the banner hides on the same
        // activity without a restart.
        update(billing, BillingClient.BillingResponseCode.OK, PURCHASED, true);
        assertTrue(adsRemoved());
        assertFalse(bannerShown(main));
    }
}
