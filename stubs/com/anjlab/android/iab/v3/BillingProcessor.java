// Stand-in for com.anjlab.android.iab.v3.BillingProcessor of the anjlab In-App Billing v3 library.
// The real library only talks to Google Play's billing service, which cannot be had here, so it is
// replaced whole. There is no store: no product is owned unless a test's own call to
// recordPurchaseForTest records one.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Billing without a store. Ownership is read from the private "billing_stand_in" preferences file,
 * which only recordPurchaseForTest writes.
 */
public class BillingProcessor {

    /**
     * Billing callbacks, as in the real library.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Response code of the real library for "billing unavailable". */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String PREFS_NAME = "billing_stand_in";

    private final Context context;
    private final IBillingHandler handler;
    private boolean initialized = false;
    private boolean released = false;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
    }

    /**
     * Records a product as owned. For tests only: nothing in the app calls it.
     */
    public static void recordPurchaseForTest(Context context, String productId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean(productId, true).apply();
    }

    /**
     * Like the real library once its service connects, reports onBillingInitialized, posted on the
     * main looper. A processor released before then reports nothing.
     */
    public void initialize() {
        released = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    initialized = true;
                    if (handler != null) {
                        handler.onBillingInitialized();
                    }
                }
            }
        });
    }

    public void release() {
        released = true;
        initialized = false;
    }

    /**
     * There is no store to ask; the in-process record answers once initialized.
     */
    public boolean loadOwnedPurchasesFromGoogle() {
        return initialized;
    }

    public boolean isPurchased(String productId) {
        return productId != null && context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(productId, false);
    }

    /**
     * An owned product is reported as purchased, as the real library does for an item already owned.
     * Anything else cannot be bought here and is reported as a billing error.
     */
    public boolean purchase(Activity activity, String productId) {
        if (isPurchased(productId)) {
            if (handler != null) {
                handler.onProductPurchased(productId, new TransactionDetails(productId));
            }
            return true;
        }
        if (handler != null) {
            handler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
        return false;
    }
}
