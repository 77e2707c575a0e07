/*
 * Checks that BillingHelper does not count an owned purchase whose signature fails to verify
 * against the key it was built with. queryInventory drives the helper's two asynchronous steps in
 * order, setup first and then the inventory query. It pumps the Robolectric main looper so that
 * callbacks posted there run, and returns the inventory only after both steps have reported
 * success.
 */
package com.vallanor.android.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.vallanor.android.dc.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void ownedItemWhoseSignatureDoesNotVerifyDoesNotCount() throws Exception {
        Host.installStore(Host.owned("{\"productId\":\"ad_free_upgrade\",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl"));
        // a value that is no key (MainActivity's start covers the null key an unreadable one gives)
        Inventory inventory = queryInventory(new BillingHelper(app, "bm90IGEga2V5"));
        assertFalse(inventory.hasPurchase("ad_free_upgrade"));
    }

    private static Inventory queryInventory(final BillingHelper helper) throws InterruptedException {
        // One-element arrays let the anonymous listeners hand their results back to this method.
        final BillingResult[] setup = new BillingResult[1];
        helper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                setup[0] = result;
            }
        });
        // Idling the main looper runs whatever setup posted there, so setup[0] is set before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(setup[0]), setup[0].isSuccess());

        final Object[] query = new Object[2];
        helper.queryInventoryAsync(new BillingHelper.InventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                query[0] = result;
                query[1] = inventory;
            }
        });
        // The query result can arrive later, so the loop sleeps 10 ms and idles the looper up to
        // 200 times, about 2 s. A listener that never runs fails assertNotNull.
        for (int i = 0; i < 200 && query[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(query[0]);
        assertTrue(String.valueOf(query[0]), ((BillingResult) query[0]).isSuccess());
        return (Inventory) query[1];
    }
}
