/*
 * Wraps the billing service binder in a callback API, and startSetup must run first. Only a
 * successful support check sets the service field, and queryInventoryAsync and launchPurchaseFlow
 * read that field and fail at once while it is null. Inventory queries run on a new thread and
 * post their result through a main-looper handler. The setup listener runs from
 * onServiceConnected, or inside startSetup itself when no service matches or binding is refused.
 * dispose clears the field and sets the disposed flag, which silences later setup and inventory
 * callbacks.
 */
package com.vallanor.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Talks to the app store's in-app billing service (interface version 3): binds it, reads the owned
 * in-app items into an Inventory and starts the store's purchase screen. A purchase counts only
 * when its signature verifies with the public key given to the constructor.
 */
public class BillingHelper {
    /**
     * Codes 0, 3 and 6 are compared with the store's RESPONSE_CODE values. The negative HELPER_
     * codes are made only by this class, for failures on the client side, so they stay apart from
     * the store codes used here.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;
    public static final int HELPER_REMOTE_EXCEPTION = -1001;
    public static final int HELPER_BAD_RESPONSE = -1002;
    public static final int HELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Passed as the interface version on every service call; setup checks support against it.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Posts inventory results back to the main thread, so InventoryListener callbacks run there
     * whatever thread did the query.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection connection;
    /**
     * Set only after setup confirms in-app support, and cleared on disconnect or dispose. It is
     * volatile because the inventory thread reads it. Readers copy it to a local first, so a
     * concurrent clear cannot null it between the check and the call.
     */
    private volatile IInAppBillingService service;
    /**
     * Set when a query starts and cleared on the main thread just before its result is delivered.
     * Callers that need one query at a time must check isBusy themselves.
     */
    private volatile boolean busy;
    /**
     * Once true it stays true; it is checked before each setup and inventory callback.
     */
    private volatile boolean disposed;

    public BillingHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the helper does not hold the caller's activity, and
        // binding and unbinding use the same context.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    /**
     * Binds the store's billing service and reports whether it supports in-app items. Where no
     * store's service is installed, failure is reported at once.
     */
    public void startSetup(final SetupFinishedListener listener) {
        // The package restriction makes the bind intent explicit, so only that package's service
        // can answer it.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is not
                // called.
                if (disposed) {
                    return;
                }
                // A null interface counts as billing unavailable rather than as an exception.
                IInAppBillingService store = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    int response = store == null ? RESULT_BILLING_UNAVAILABLE
                            : store.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == RESULT_OK) {
                        // Publishing only on success means that after a failed setup, later calls
                        // see null and fail at once.
                        service = store;
                        result = new BillingResult(response, "Setup successful");
                    } else {
                        result = new BillingResult(response, "In-app billing not supported");
                    }
                } catch (Exception e) {
                    // Any exception from the remote check becomes HELPER_REMOTE_EXCEPTION, with
                    // the exception text in the message.
                    result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Error checking for billing support: " + e);
                }
                listener.onSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, calls fail with RESULT_BILLING_UNAVAILABLE until the system
                // reconnects. Reconnecting runs onServiceConnected again, which also calls the
                // setup listener again.
                service = null;
            }
        };
        // Checks for a matching service before binding, so a device without it reports failure at
        // once instead of waiting for a connection that never comes. A bindService call that
        // returns false is treated the same way.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // Dropping the connection keeps dispose from unbinding a connection that was never
            // bound.
            connection = null;
            listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
        }
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Reads the owned in-app items on a background thread and reports on the main thread, unless
     * dispose() was called meanwhile.
     */
    public void queryInventoryAsync(final InventoryListener listener) {
        // Set on the calling thread before the worker starts, so isBusy is already true when this
        // method returns.
        busy = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh Inventory is made for each query. If paging fails part-way, it holds the
                // items from the pages already read and is still passed to the listener.
                final Inventory inventory = new Inventory();
                BillingResult queried;
                try {
                    queried = queryPurchases(inventory);
                } catch (Exception e) {
                    // Any exception from the paging loop, such as a RemoteException or a
                    // JSONException from an unreadable purchase, maps to HELPER_REMOTE_EXCEPTION.
                    queried = new BillingResult(HELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                // Copied into a final local because the anonymous Runnable can only capture
                // effectively final variables.
                final BillingResult result = queried;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared even after dispose, so isBusy goes back to false although the
                        // listener is skipped.
                        busy = false;
                        if (!disposed) {
                            listener.onQueryInventoryFinished(result, inventory);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Adds each owned item whose signature verifies; the others are left out.
     */
    private BillingResult queryPurchases(Inventory inventory) throws Exception {
        // Local copy, because dispose or a disconnect may clear the field while this worker runs.
        IInAppBillingService store = service;
        if (store == null) {
            return new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service is not connected");
        }
        // Null asks for the first page. Each response may carry a token for the next page, and the
        // loop stops when the token is null or empty.
        String continuationToken = null;
        do {
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
            // A bundle without RESPONSE_CODE counts as RESULT_ERROR, not as success.
            int response = owned.getInt(RESPONSE_CODE, RESULT_ERROR);
            if (response != RESULT_OK) {
                return new BillingResult(response, "Error refreshing inventory (querying owned items)");
            }
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signatures are paired by index, so lists of different lengths cannot be
            // matched and the whole query fails.
            if (purchases == null || signatures == null || purchases.size() != signatures.size()) {
                return new BillingResult(HELPER_BAD_RESPONSE, "Owned items response is incomplete");
            }
            for (int i = 0; i < purchases.size(); i++) {
                // The constructor parses the JSON for productId; a JSONException ends the whole
                // query, not just this item.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i));
                // With a null key, isSignedWith returns false, so every item is left out.
                if (purchase.isSignedWith(publicKey)) {
                    inventory.addPurchase(purchase);
                } else {
                    DebugLog.error("BillingHelper", "Purchase signature does not verify, ignoring " + purchase.getSku());
                }
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new BillingResult(RESULT_OK, "Inventory refresh successful");
    }

    /**
     * Opens the store's purchase screen for the sku; the store returns its answer to the activity
     * under requestCode. Failures to start it go to the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) {
        // Local copy for the same reason as in queryPurchases.
        IInAppBillingService store = service;
        if (store == null) {
            listener.onPurchaseFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service is not connected"), null);
            return;
        }
        try {
            Bundle buy = store.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt(RESPONSE_CODE, RESULT_ERROR);
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (response != RESULT_OK || buyIntent == null) {
                // Keeps the store's code when it reported a failure, and turns a success without
                // BUY_INTENT into HELPER_BAD_RESPONSE. For example, response 0 with no intent
                // gives -1002, while response 3 stays 3.
                listener.onPurchaseFinished(new BillingResult(response != RESULT_OK ? response : HELPER_BAD_RESPONSE,
                        "Unable to buy item"), null);
                return;
            }
            // On success the listener is not called here; the store's answer comes back to the
            // activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Catches both remote failures and a failure to start the IntentSender.
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Failed to start the purchase: " + e), null);
        }
    }

    /**
     * Unbinds the service; no listener is called afterwards.
     */
    public void dispose() {
        // Set first, so a connection callback or queued inventory result racing with this call
        // sees it and stays silent.
        disposed = true;
        service = null;
        if (connection != null) {
            // Only a connection that bindService accepted is unbound, and nulling it makes a
            // second dispose leave the binding alone.
            context.unbindService(connection);
            connection = null;
        }
    }
}
