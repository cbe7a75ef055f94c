/*
 * A device admin receiver that shows a short toast, with text from string resources, for each
 * admin and password event the system reports. onDisableRequested instead returns a warning
 * string, which the system shows to the user before admin rights are removed.
 */
package com.torridex.wxlauncher.helpers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torridex.wxlauncher.R;

public class MyAdmin extends DeviceAdminReceiver {

    /**
     * The receiver callbacks run on the main thread, where a toast can be shown directly.
     */
    void showToast(Context context, CharSequence charSequence) {
        Toast.makeText(context, charSequence, Toast.LENGTH_SHORT).show();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        return context.getString(R.string.disable_admin_warning);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.admin_disabled_msg));
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        showToast(context, context.getString(R.string.admin_enabled_msg));
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        showToast(context, context.getString(R.string.admin_pass_changed));
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        showToast(context, context.getString(R.string.admin_pass_failed));
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        showToast(context, context.getString(R.string.admin_pass_success));
    }
}
