/*
 * Shows whether a one-off product is owned and starts its purchase through BillingProcessor.
 * onCreate builds the processor with this activity as its handler. The handler callbacks and
 * onResume refresh statusText from the boolean stored under entitlementKey. Subclasses reuse the
 * whole flow by assigning productId and entitlementKey before super.onCreate, and may override buy
 * and showState.
 */
package com.torridex.wxlauncher.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

/**
 * Purchase screen for the "premium_version" product. A completed purchase stores "hasPremium",
 * the flag LauncherPrefs.hasPremium reads; a failed one stores nothing.
 */
public class BuyProVersionActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    /**
     * Protected and not final so a subclass can point the screen at another product; the value is
     * read in buy and onProductPurchased.
     */
    protected String productId = "premium_version";
    protected String entitlementKey = "hasPremium";

    protected BillingProcessor billingProcessor;
    protected TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pro_version);
        statusText = findViewById(R.id.buyStatusText);

        // Same placeholder key as MainActivity's processor.
        billingProcessor = new BillingProcessor(this, "YOUR_PLAY_LICENSE_KEY", this);
        // onBillingInitialized is the callback that follows, and it refreshes the status text.
        billingProcessor.initialize();

        findViewById(R.id.buyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });
    }

    // Re-checked on each resume, so coming back from another purchase screen shows the new state.
    @Override
    protected void onResume() {
        super.onResume();
        showState();
    }

    protected void buy() {
        billingProcessor.purchase(this, productId);
    }

    protected void showState() {
        if (LauncherPrefs.getBoolean(this, entitlementKey, false)) {
            statusText.setText("You already have it.");
        } else {
            statusText.setText("Not purchased yet.");
        }
    }

    @Override
    public void onBillingInitialized() {
        showState();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Only a purchase whose id matches this screen's product stores the flag; any other id
        // leaves prefs and the text unchanged.
        if (this.productId.equals(productId)) {
            LauncherPrefs.saveBoolean(this, entitlementKey, true);
            statusText.setText("Thank you! It is now unlocked.");
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        statusText.setText("The purchase could not be completed (error " + errorCode + ").");
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // The processor is released before super.onDestroy, and the check skips release if it was
        // never built.
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }
}
