/*
 * Shows a blocking notice dialog until the user accepts it once for the current app version code,
 * and records that acceptance as a boolean in the default shared preferences. showAdminNoticeOnce
 * builds the key from the version code returned by getPackageInfo, and it returns early if the
 * flag is already set. Accepting writes the flag and opens WhatsNewDialog. Declining finishes the
 * host activity without writing anything, so the notice appears again on the next call.
 */
package com.torridex.wxlauncher.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.torridex.wxlauncher.R;

public class AdminNoticeHelper {
    private Activity activity;
    /**
     * Prepended to the version code to form the preference key. For example, version code 42 gives
     * "devi_42", so a new version code shows the notice again.
     */
    private String keyPrefix;

    public AdminNoticeHelper(Activity activity) {
        this.activity = activity;
        keyPrefix = "devi_";
    }


    public void showAdminNoticeOnce() {

        PackageInfo pInfo = getPackageInfo();

        final String key = keyPrefix + pInfo.versionCode;
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        if (defaultSharedPreferences.getBoolean(key, false)) {
            return;
        }

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.admin_notice);
        // Not cancelable, so a back press or an outside touch cannot dismiss it; only the two
        // buttons close it.
        dialog.setCancelable(false);

        dialog.findViewById(R.id.Cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                activity.finish();
            }
        });

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                edit.putBoolean(key, true);
                edit.apply();


                new WhatsNewDialog(activity).showWhatsNew();
                dialog.dismiss();
            }
        });

        // A transparent window background means only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Shown while not focusable, so it does not take window focus before the activity's system
        // UI visibility flags are copied to it below; the flag is cleared once they are copied.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Returns null when the package manager throws NameNotFoundException; the stack trace is
     * printed.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo pInfo = null;
        try {

            pInfo = this.activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }
        return pInfo;
    }
}
