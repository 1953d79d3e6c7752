/*
 * Covers MagicHelper's Play billing path through three cases: the product lists read after billing
 * setup, a cancelled purchase made from the store screen, and a paid purchase whose signature
 * check fails. Each test builds MainActivity against the server from StandIns.start() and waits
 * until the helper has store items. The BillingClientLifeCycle instance is reset both before and
 * after each test, so no client, pending item or callback carries over.
 */
package com.solvavex.solitaire.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.solvavex.build.TargetConfig;
import com.solvavex.solitaire.R;
import com.solvavex.solitaire.StandIns;
import com.solvavex.solitaire.TestLooper;
import com.solvavex.solitaire.magic.googleiabutils.BillingClientLifeCycle;
import com.solvavex.solitaire.models.MagicStoreItem;
import com.solvavex.solitaire.ui.MainActivity;
import com.solvavex.solitaire.ui.modals.MagicStoreFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The Play billing flow as MainActivity sets it up, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMagicHelperTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MagicHelper magic;

    @Before
    public void setUp() throws Exception {
        server = StandIns.start();
        // the billing holder is process-wide: start from no client, as a new process does
        resetBilling();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        magic = activity.getMagicHelper();
        // Store items arrive from an asynchronous billing query, so the tests would otherwise read
        // empty lists.
        TestLooper.idleUntil(magic::hasStoreItems);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        resetBilling();
    }

    /**
     * Clears the client, the pending purchase item and the purchase callback on the instance that
     * getInstance returns for this application and license key.
     */
    private static void resetBilling() {
        BillingClientLifeCycle billing = BillingClientLifeCycle.getInstance(RuntimeEnvironment.getApplication(),
                TargetConfig.IAB_LICENSE.get());
        billing.billingClient = null;
        billing.purchaseItem = null;
        billing.purchaseCallback = null;
    }

    @Test
    public void billingSetupListsProductsAsStoreItems() {
        assertTrue(magic.isIabAvailable());
        assertEquals(List.of("40_magic_regularuser_normalday", "15_magic_regularuser_normalday",
                "5_magic_regularuser_normalday"), ids(magic.getStoreItems()));
        assertEquals(List.of("40_magic_regularuser_zerom", "15_magic_regularuser_zerom",
                "5_magic_regularuser_zerom"), ids(magic.getZeroMagicStoreItems()));
        assertEquals(List.of("30_15_magic_regularuser_upsell"), ids(magic.getUpsellStoreItems()));
        // getMagicItem also finds products outside the three lists, such as this megaday pack. Its
        // original quantity is 40, the second number in its id, and its price parses to 0.99 USD.
        MagicStoreItem item = magic.getMagicItem("80_40_magic_regularuser_megaday");
        assertEquals(40, item.getOriginalQuantity());
        assertEquals(0.99, item.getPriceValue(), 1e-9);
        assertEquals("USD", item.getCurrency());
    }

    @Test
    public void cancelledPurchaseShowsTheStoreErrorAndUnlocksTheStore() {
        // The store fragment is added by a fragment transaction, so the looper is idled before the
        // fragment is looked up in modalContainer.
        activity.showMagicStore(false);
        shadowOf(Looper.getMainLooper()).idle();
        MagicStoreFragment store = (MagicStoreFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.modalContainer);
        MagicStoreItem item = magic.getStoreItems().get(0);

        // This purchase comes back cancelled, so the store shows purchase_error in an alert and
        // the wallet stays at its starting 5.
        store.buyItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.purchase_error), shadowOf(alert).getMessage());
        assertEquals(5, magic.getAvailableMagic());

        // the failure released the store's purchase lock: a second tap reaches billing again
        alert.dismiss();
        // If the store still held its purchase lock, this second tap would not reach billing and
        // no new alert would replace the dismissed one.
        store.buyItem(item);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void paidPurchaseFailingTheSignatureCheckIsNotConsumedOrCredited() throws Exception {
        MagicStoreItem item = magic.getStoreItems().get(0);
        // queuePurchaseForTest hands this purchase to the next purchase flow. Its signature does
        // not pass the check, so the helper must reject it.
        BillingClient.queuePurchaseForTest(new Purchase("{\"orderId\":\"GPA.0001\",\"productId\":\"" + item.getId()
                + "\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "c2lnbmF0dXJl"));
        // Clearing the recorded requests first means the check at the end sees only the requests
        // made during this purchase.
        server.clearRequests();
        List<Boolean> answers = new ArrayList<>();

        magic.buyItem(item, (purchase, success) -> answers.add(success));
        shadowOf(Looper.getMainLooper()).idle();

        // The callback may run any number of times, so only the absence of a success is asserted.
        // No magic is added, the buyer flag stays unset, and no request goes to
        // /api/api-googleplaypurchase.
        assertFalse(answers.contains(true));
        assertEquals(5, magic.getAvailableMagic());
        assertFalse(magic.isUserBuyer());
        assertTrue(server.getRequests().stream().noneMatch(r -> r.path.startsWith("/api/api-googleplaypurchase")));
    }

    private static List<String> ids(List<MagicStoreItem> items) {
        List<String> ids = new ArrayList<>();
        for (MagicStoreItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
