package com.torridex.wxlauncher.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Static size and colour helpers. Colours are "#RRGGBB" or "#AARRGGBB" strings, as stored in
 * LauncherPrefs.
 */
public class ColorUtils {

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Gives "#AARRGGBB" with AA = round(fraction * 255), always 9 characters. An alpha already in
     * the colour is replaced. For example ("#0000FF", 0.5) gives "#800000FF".
     */
    public static String withAlpha(String color, double fraction) {
        String rgb = color.startsWith("#") ? color.substring(1) : color;
        if (rgb.length() == 8) {
            rgb = rgb.substring(2);
        }
        double clamped = Math.max(0d, Math.min(1d, fraction));
        int alpha = (int) Math.round(clamped * 255);
        return String.format(Locale.US, "#%02X", alpha) + rgb.toUpperCase(Locale.US);
    }

    /**
     * Alpha of "#AARRGGBB" as 0..100, round(alpha * 100 / 255). "#RRGGBB" counts as opaque (100).
     * Case does not matter.
     */
    public static int getAlphaPercent(String color) {
        String hex = color.startsWith("#") ? color.substring(1) : color;
        if (hex.length() != 8) {
            return 100;
        }
        int alpha = Integer.parseInt(hex.substring(0, 2), 16);
        return (int) Math.round(alpha * 100d / 255);
    }
}
