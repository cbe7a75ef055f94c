/*
 * Reuses the purchase flow of BuyProVersionActivity for the recent apps widget add-on. It changes
 * the product, the stored key and the texts, and sends users without premium to the pro screen
 * instead of buying.
 */
package com.torridex.wxlauncher.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

/**
 * Purchase screen for the "recent_apps_widget" add-on. The add-on works only on top of premium
 * (LauncherPrefs.isRecentWidgetEnabled), so without premium the button leads to the pro screen.
 */
public class BuyRecentWidgetVersionActivity extends BuyProVersionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, because the parent builds its processor and
        // listeners there and later reads them in buy, showState and onProductPurchased.
        productId = "recent_apps_widget";
        entitlementKey = "hasRecentWidget";
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.buyTitle)).setText("Recent apps widget");
        ((TextView) findViewById(R.id.buyDescription)).setText("An add-on to the pro version: the taskbar's"
                + " recent-apps button opens the system recent apps screen. It needs the pro version and the"
                + " launcher's accessibility service switched on.");
    }

    @Override
    protected void buy() {
        if (!LauncherPrefs.hasPremium(this)) {
            LauncherHelper.openBuyProVersion(this);
        } else {
            super.buy();
        }
    }

    @Override
    protected void showState() {
        // Without premium this text is shown even if the add-on flag is already stored.
        if (!LauncherPrefs.hasPremium(this)) {
            statusText.setText("The recent apps widget needs the pro version first. Buy opens the pro version.");
        } else {
            super.showState();
        }
    }
}
