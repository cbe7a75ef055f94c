/*
 * Builds simple dialogs from bundled layouts and assembles a support email prefilled with app and
 * device details. sendSupportEmail gets the version name from getAppVersionName and a readable
 * device name from getDeviceName. getDeviceName normalizes capitalization through capitalizeWords.
 * The finished message is handed to an email chooser.
 */
package com.torridex.wxlauncher.helpers;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;

public class SupportHelper {
    /**
     * Returns the dialog without showing it, so the caller must call show(). Its cancel button
     * only dismisses it.
     */
    public static Dialog createInfoDialog(final Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.beautified_dialog);
        TextView txt = dialog.findViewById(R.id.text);
        txt.setText(message);

        Button cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Has no button or dismiss handling, so the caller must dismiss it when the work finishes.
     */
    public static Dialog createProgressDialog(final Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.beautified_progress_dialog);
        TextView txt = dialog.findViewById(R.id.text);
        txt.setText(message);

        return dialog;
    }

    /**
     * Returns "" when the package lookup throws.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static void sendSupportEmail(Context context){
        String appVer = "App version : " + getAppVersionName(context) + "\n";
        String pckgName = "Package name : " + context.getPackageName() + "\n";
        String device = "Device : " + getDeviceName() + "\n";
        String os_ver = "System : Android " + Build.VERSION.RELEASE + "\n";
        String api_ver = "System version : " + Build.VERSION.SDK_INT + "\n";
        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle email.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO);

        mailIntent.setData(Uri.parse("mailto:"));
        mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        mailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The leading blank lines leave room for the user's own text above the divider, with the
        // diagnostic block below it.
        String body = "\n\n\n-----------------------------------------------------------------------------------" +
                "\nDo not delete the following info. It will help us locate the problem.\n" + appVer + pckgName + device + os_ver + api_ver +
                "-----------------------------------------------------------------------------------\n";
        mailIntent.putExtra(Intent.EXTRA_TEXT, body);

        try {
            context.startActivity(Intent.createChooser(mailIntent, "Complete action using"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model already begins with it; this check is
        // case-sensitive. For example, manufacturer "Google" with model "Google Pixel" gives
        // "Google Pixel", while "samsung" with "SM-G900" gives "Samsung SM-G900".
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }


    /**
     * Uppercases the first letter at the start and after any whitespace, leaving every other
     * character as it is; null or empty input is returned unchanged. A leading non-letter keeps
     * capNext set, so "1abc def" becomes "1Abc Def".
     */
    private static String capitalizeWords(String s) {
        if (TextUtils.isEmpty(s))
            return s;
        char[] characters = s.toCharArray();

        StringBuilder sb = new StringBuilder();
        boolean capNext = true;

        for (char c : characters) {
            if (capNext && Character.isLetter(c)) {
                sb.append(Character.toUpperCase(c));
                capNext = false;
                continue;
            } else if (Character.isWhitespace(c))
                capNext = true;
            sb.append(c);
        }

        return sb.toString();
    }
}
