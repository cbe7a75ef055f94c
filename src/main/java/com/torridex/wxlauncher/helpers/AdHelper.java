/*
 * Counts how often free users reach certain screens and, on fixed multiples of each count, loads
 * and shows a full-screen interstitial ad. Each maybeShow method reads its own counter, saves it
 * plus one, then tests the value it read before the increment. Premium users skip all of this, so
 * their counters never move. The private show methods only look up an ad unit ID in the string
 * resources and pass it to showAd.
 */
package com.torridex.wxlauncher.helpers;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.torridex.wxlauncher.R;

public class AdHelper {

    /**
     * Tests the pre-increment count, so ads show at counts 6, 9, 12 and so on, which is the 7th,
     * 10th and 13th launch. A count of 5 fails because 5 % 3 is 2.
     */
    public static void maybeShowLaunchInterstitial(final Context context) {
        if (!LauncherPrefs.hasPremium(context)) {
            int count = LauncherPrefs.getInt(context, "home_launch_count", 0);
            LauncherPrefs.saveInt(context, "home_launch_count", count + 1);
            if (count >= 5 && count % 3 == 0) {
                showLauncherInterstitial(context);
            }
        }
    }

    /**
     * Each call creates and loads a fresh ad, which is shown only from onAdLoaded. No other
     * listener callback is overridden, so a failed load shows nothing.
     */
    public static void showAd(Context context, String adId) {
        final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);
        final AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    public static void maybeShowAppsInterstitial(final Context context) {
        if (!LauncherPrefs.hasPremium(context)) {
            final int count = LauncherPrefs.getInt(context, "apps_opened", 0);
            LauncherPrefs.saveInt(context, "apps_opened", count + 1);
            if (count >= 5 && count % 3 == 0) {
                showApplicationsInterstitial(context);
            }
        }
    }

    public static void maybeShowStartMenuInterstitial(final Context context) {
        if (!LauncherPrefs.hasPremium(context)) {
            final int count = LauncherPrefs.getInt(context, "opened_start_menu_count", 0);
            LauncherPrefs.saveInt(context, "opened_start_menu_count", count + 1);
            // With a step of 4, counts 8, 12 and 16 pass, so the 9th start menu opening is the
            // first to show an ad.
            if (count >= 5 && count % 4 == 0) {
                showStartMenuInterstitial(context);
            }
        }
    }

    public static void maybeShowDrawerToggleInterstitial(final Context context) {
        if (!LauncherPrefs.hasPremium(context)) {
            int count = LauncherPrefs.getInt(context, "toggled_start_menu_drawer_type_count", 0);
            LauncherPrefs.saveInt(context, "toggled_start_menu_drawer_type_count", count + 1);
            // Counts 6, 8, 10 and so on pass, which shows an ad on every second toggle from the
            // 7th onward.
            if (count >= 5 && count % 2 == 0) {
                showToggleStartMenuInterstitial(context);
            }
        }
    }

    public static void maybeShowSettingsInterstitial(final Context context) {
        if (!LauncherPrefs.hasPremium(context)) {
            int count = LauncherPrefs.getInt(context, "opened_setting_count", 0);
            LauncherPrefs.saveInt(context, "opened_setting_count", count + 1);
            // The threshold is lower here: counts 2, 4 and 6 pass, so the 3rd settings opening
            // shows the first ad.
            if (count >= 2 && count % 2 == 0) {
                showSettingInterstitial(context);
            }
        }
    }

    private static void showLauncherInterstitial(final Context context) {
        showAd(context, context.getResources().getString(R.string.inter_open_launcher));
    }

    private static void showApplicationsInterstitial(final Context context) {
        showAd(context, context.getResources().getString(R.string.inter_open_applications));
    }

    private static void showStartMenuInterstitial(final Context context) {
        showAd(context, context.getResources().getString(R.string.inter_open_start_menu));
    }

    private static void showToggleStartMenuInterstitial(final Context context) {
        showAd(context, context.getResources().getString(R.string.inter_toggle_start_menu));
    }

    private static void showSettingInterstitial(final Context context) {
        showAd(context, context.getResources().getString(R.string.inter_open_setting));
    }

}
