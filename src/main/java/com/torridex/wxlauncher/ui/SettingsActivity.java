/*
 * Top-level settings menu whose rows either open SetPreferenceActivity on a chosen page or run
 * launcher actions. onCreate picks the premium or standard layout, then bindViews finds each row,
 * hides the default-launcher prompt when this app is already the home app, and attaches click
 * handlers. The set-as-default row opens a dialog offering the system home settings or the
 * launcher chooser. The remove-ads and rate rows hand off to LauncherHelper.
 */
package com.torridex.wxlauncher.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Both layouts chosen in onCreate must contain every id looked up in bindViews, since each row
     * gets a listener without a null check.
     */
    private LinearLayout setAsDefaultLayout,acLayout,
            desktopLayout,startMenuLayout,taskbarLayout,pinnedLayout,
            otherSettingsLayout,moreSettingsLayout,rateUsLayout,removeAdsLayout,
            defaultLauncherLayout, animationLayout;

    /**
     * Enables the up arrow, which onOptionsItemSelected handles by finishing, then binds the rows.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        bindViews();
    }

    private void bindViews() {

        setAsDefaultLayout = findViewById(R.id.setAsDefaultLayout);
        acLayout = findViewById(R.id.aclayout);
        startMenuLayout = findViewById(R.id.startmenulayout);
        desktopLayout = findViewById(R.id.desktoplayout);
        pinnedLayout = findViewById(R.id.pinnedlayout);
        taskbarLayout = findViewById(R.id.taskbarlayout);
        otherSettingsLayout = findViewById(R.id.othersettings);
        removeAdsLayout = findViewById(R.id.removeads);
        animationLayout = findViewById(R.id.animationlayout);
        defaultLauncherLayout = findViewById(R.id.defaultLauncherView);
        rateUsLayout = findViewById(R.id.rateUsLayout);
        moreSettingsLayout = findViewById(R.id.moresettings);

        // Runs once at bind time, so the prompt's visibility reflects the default-launcher state
        // when the screen was created.
        updateDefaultLauncherVisibility();

        setAsDefaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDefaultLauncherDialog();
            }
        });
        // Each row passes the page index SetPreferenceActivity's adapter expects: 0 XCenter, 1
        // pinned apps, 2 start menu, 3 desktop, 4 animation, 5 taskbar, 6 other settings, 7 about.
        acLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(0);
            }
        });
        pinnedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(1);
            }
        });
        startMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(2);
            }
        });
        desktopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(3);
            }
        });
        animationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(4);
            }
        });
        taskbarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(5);
            }
        });
        otherSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(6);
            }
        });
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherHelper.openBuyProVersion(SettingsActivity.this);
            }
        });

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LauncherHelper.openPlayStoreListing(SettingsActivity.this);
            }
        });

        moreSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSettingsPage(7);
            }
        });
    }

    /**
     * Builds a new dialog on every tap. The close button dismisses it, while the two options only
     * start other screens.
     */
    private void showDefaultLauncherDialog() {
            final Dialog dialogPopup = new Dialog(SettingsActivity.this);
            dialogPopup.setContentView(R.layout.make_launcher_dafault_dialog);

            dialogPopup.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogPopup.dismiss();
                }
            });

            dialogPopup.findViewById(R.id.option1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openHomeSettings();
                }
            });

            dialogPopup.findViewById(R.id.option2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLauncherChooser();
                }
            });

            dialogPopup.show();
            // Full screen width, content height.
            dialogPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Used by the dialog's second option; the work happens in LauncherHelper.goToHomeScreen.
     */
    private void openLauncherChooser() {
        LauncherHelper.goToHomeScreen(SettingsActivity.this);
    }

    /**
     * The prompt layout shows only while LauncherHelper reports that this app is not the default
     * launcher.
     */
    private void updateDefaultLauncherVisibility() {
        if(LauncherHelper.isDefaultLauncher(SettingsActivity.this)) {
            defaultLauncherLayout.setVisibility(View.GONE);
        }else defaultLauncherLayout.setVisibility(View.VISIBLE);
    }

    /**
     * SetPreferenceActivity.selectInitialTab reads the int extra "type" as the page to open, so
     * optionNumber must lie within 0 to 7.
     */
    void openSettingsPage(int optionNumber){
        Intent intent = new Intent(getApplicationContext(),SetPreferenceActivity.class);
        intent.putExtra("type",optionNumber);
        startActivity(intent);
    }

    /**
     * ACTION_HOME_SETTINGS exists from API 21. Below that this does nothing. If startActivity
     * throws, the inner catch logs it and the toast is skipped.
     */
    void openHomeSettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
                // NEW_TASK starts the system settings screen in its own task rather than on top of
                // this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                    Toast.makeText(SettingsActivity.this,"Select WX Launcher as the default home",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.e("exception", e + "");
                }
            }
        } catch (ActivityNotFoundException e) {
            Log.e("exception", e + "");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The premium flag decides which of the two layouts is inflated; both are bound by the
        // same code.
        boolean premium = LauncherPrefs.hasPremium(SettingsActivity.this);

        int layoutId = (premium) ? R.layout.activity_settings_pro : R.layout.activity_settings;
        setContentView(layoutId);
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        if (item.getItemId() == android.R.id.home) {
            // The up arrow finishes this screen instead of navigating to a declared parent.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
