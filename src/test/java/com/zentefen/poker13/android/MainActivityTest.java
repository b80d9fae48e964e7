/*
 * Robolectric tests that launch MainActivity and drive the ZenteFenIabHelper it creates against
 * the in-memory billing store. Each test calls a helper method, then idles the main Looper so
 * answers posted there reach the listeners, whose results land in lastResult, lastPurchase and
 * inventoryCalls. The store is static, so purchases outlive a destroyed activity within one test.
 */
package com.zentefen.poker13.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.gamesofa.GSGameInstance;
import com.zentefen.purchaseV3.ZenteFenIabHelper;
import com.zentefen.purchaseV3.ZenteFenPurchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Must match the app's package, or getLaunchIntentForPackage finds no launch intent and
     * start() fails on null.
     */
    private static final String PACKAGE = "com.zentefen.poker13.android";
    private ActivityController<MainActivity> controller;
    private BillingResult lastResult;
    private ZenteFenPurchase lastPurchase;
    private int inventoryCalls;

    @Before
    public void emptyStore()
    {
        // The store outlives each test, so it is cleared first; ruby is never put on sale, so it
        // gets no product details.
        BillingClient.forgetAll();
        BillingClient.putOnSale("gold", BillingClient.ProductType.INAPP);
        BillingClient.putOnSale("gem", BillingClient.ProductType.INAPP);
    }

    /** Launches the app as Android does and returns the helper that its start created. */
    private ZenteFenIabHelper start()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PACKAGE);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // The setup result is posted to the main Looper, so without idling the setup callback and
        // the queryPurchases it starts would not have run.
        idle();
        return controller.get().iabHelper;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void buy(ZenteFenIabHelper helper, String productID)
    {
        // uid7 is the id the second test expects to find in the helper's log.
        helper.launchPurchaseFlow(productID, "uid7", (result, purchase) -> {
            lastResult = result;
            lastPurchase = purchase;
        });
        idle();
    }

    private void queryPurchases(ZenteFenIabHelper helper)
    {
        helper.queryPurchases(() -> inventoryCalls++);
        idle();
    }

    private static List<String> skus(ZenteFenIabHelper helper)
    {
        // Keeps the helper's list order, so assertions compare sequences, not sets.
        return helper.getZenteFenPurchaseList().stream().map(ZenteFenPurchase::getSku).collect(Collectors.toList());
    }

    private static boolean logged(String text)
    {
        return ShadowLog.getLogsForTag("ZenteFenIabHelper").stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void startSetsUpBillingOnTheCurrentActivityAndAnUnpaidFlowIsCancelled()
    {
        ZenteFenIabHelper helper = start();
        assertEquals(PACKAGE, controller.get().getPackageName());
        assertSame(controller.get(), GSGameInstance.getSharedInstance().getActivity());
        assertTrue(logged("Billing service connected"));

        buy(helper, "gold");
        // takePayment is still false, so the store ends the flow cancelled with no purchase.
        assertEquals(BillingResponseCode.USER_CANCELED, lastResult.getResponseCode());
        assertNull(lastPurchase);
        assertFalse(helper.getIsPurchaseing());
    }

    @Test
    public void boughtProductsReachTheListenerAndAnUnknownOneIsUnavailable()
    {
        ZenteFenIabHelper helper = start();
        BillingClient.takePayment(true);
        buy(helper, "gold");
        assertEquals(BillingResponseCode.OK, lastResult.getResponseCode());
        assertEquals("gold", lastPurchase.getSku());
        buy(helper, "gem");
        assertEquals("gem", lastPurchase.getSku());
        assertEquals(List.of("gold", "gem"), skus(helper));
        assertTrue(logged("getObfuscatedProfileId:uid7"));

        // ruby has no product details, so the test expects ITEM_UNAVAILABLE with the helper's own
        // debug message and no purchase.
        buy(helper, "ruby");
        assertEquals(BillingResponseCode.ITEM_UNAVAILABLE, lastResult.getResponseCode());
        assertEquals("can not find skuDetail", lastResult.getDebugMessage());
        assertNull(lastPurchase);
        assertFalse(helper.getIsPurchaseing());
    }

    @Test
    public void consumeRemovesOnlyWhatTheStoreConsumed()
    {
        ZenteFenIabHelper helper = start();
        BillingClient.takePayment(true);
        buy(helper, "gold");
        buy(helper, "gem");
        buy(helper, "gold");
        assertTrue(helper.getIsPurchaseing());
        // With false the test expects only the earlier gold to go, leaving gem then gold; the
        // later call with true empties the list whatever id is passed.
        helper.consume("gold", false);
        idle();
        assertEquals(List.of("gem", "gold"), skus(helper));
        assertFalse(helper.getIsPurchaseing());
        helper.consume("any", true);
        idle();
        assertTrue(skus(helper).isEmpty());

        buy(helper, "gold");
        // Clearing the store makes the consume answer ITEM_NOT_OWNED, and the helper is expected
        // to keep gold in its list.
        BillingClient.forgetAll();
        helper.consume("gold", false);
        idle();
        assertEquals(List.of("gold"), skus(helper));
        assertFalse(helper.getIsPurchaseing());
    }

    @Test
    public void unconsumedPurchasesAreGatheredAtTheNextStart()
    {
        ZenteFenIabHelper helper = start();
        queryPurchases(helper);
        // Nothing is owned yet, and the test expects the callback not to run.
        assertEquals(0, inventoryCalls);

        BillingClient.takePayment(true);
        buy(helper, "gold");
        // Destroying the activity ends its helper, but gold stays owned in the static store, so
        // the next start gathers it and a query then calls back once.
        controller.pause().stop().destroy();
        ZenteFenIabHelper next = start();
        assertEquals(List.of("gold"), skus(next));
        queryPurchases(next);
        assertEquals(1, inventoryCalls);
    }

    @Test
    public void afterShutDownTheClientIsNotReady()
    {
        ZenteFenIabHelper helper = start();
        BillingClient.takePayment(true);
        buy(helper, "gold");
        controller.pause().stop().destroy();
        // The client was ended by the destroy, so the test expects the query and the consume to be
        // refused and logged as not ready.
        queryPurchases(helper);
        assertEquals(0, inventoryCalls);
        helper.consume("gold", true);
        idle();
        assertEquals(List.of("gold"), skus(helper));
        assertTrue(logged("BillingClient is not ready"));
    }
}
