/*
 * Shows the what's-new layout in a dialog that its ok button closes, every time showWhatsNew is
 * called. Unlike the admin notice it records nothing and stays cancelable, which is the Dialog
 * default.
 */
package com.torridex.wxlauncher.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;

import com.torridex.wxlauncher.R;

public class WhatsNewDialog {
    private Activity activity;

    public WhatsNewDialog(Activity activity) {
        this.activity = activity;
    }

    public void showWhatsNew() {
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.whats_new);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // A transparent window background means only the layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Kept not focusable until the activity's system UI visibility flags are copied to the
        // dialog's decor view after show(); the flag is then cleared so the dialog can take focus.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
