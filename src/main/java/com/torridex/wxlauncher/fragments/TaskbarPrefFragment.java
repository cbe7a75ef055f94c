/*
 * Builds the taskbar settings screen and keeps its controls in step with stored preferences.
 * onCreateView inflates one of two layouts depending on premium status, then bindViews looks up
 * the rows and attaches click handlers. Each row click writes a preference through LauncherPrefs
 * and updates the matching switch or swatch at once, and onResume re-reads every shown value so
 * that edits made elsewhere appear. Two dialogs are built on demand: one toggles four pinned-item
 * flags, and the other picks a background color plus an opacity level, saved together as one color
 * string.
 */
package com.torridex.wxlauncher.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.ColorAdapter;
import com.torridex.wxlauncher.callbacks.OnColorSelectedListener;
import com.torridex.wxlauncher.helpers.ColorUtils;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class TaskbarPrefFragment extends android.support.v4.app.Fragment {

    /**
     * Root of the inflated layout. It is set in onCreateView before bindViews runs, since every
     * lookup in bindViews searches under it.
     */
    private View rootView;

    /**
     * Every ID looked up here must exist in both the premium and the free layout, or the later
     * setOnClickListener and setChecked calls fail on a null view. Listener setup runs last
     * because it uses the views found above.
     */
    private void bindViews() {
        backgroundColorLayout = rootView.findViewById(R.id.backgroundColorLayout);
        customiseDateLayout = rootView.findViewById(R.id.customiseDateLayout);
        enabledPinnedItemsLayout = rootView.findViewById(R.id.enabledPinnedItems);
        forceShowBatteryIconLayout = rootView.findViewById(R.id.forceShowBatteryIcon);
        backgroundColorIcon = rootView.findViewById(R.id.backgroundColorLayoutIV);
        forceShowBatteryIconSwitch = rootView.findViewById(R.id.forceShowBatteryIconSwitch);
        enableSecondsSwitch = rootView.findViewById(R.id.EnableSecondsSwitch);
        setupBackgroundClick();
        setupSettingRows();
    }

    // LinearLayout
    private LinearLayout backgroundColorLayout;
    // LinearLayout
    private LinearLayout customiseDateLayout;
    // LinearLayout
    private LinearLayout enabledPinnedItemsLayout;
    // LinearLayout
    private LinearLayout forceShowBatteryIconLayout;
    // ImageView
    private ImageView backgroundColorIcon;
    // SwitchCompat
    private SwitchCompat forceShowBatteryIconSwitch;
    // SwitchCompat
    private SwitchCompat enableSecondsSwitch;

    /**
     * Premium status is read once, when the views are bound. With premium, each click checks
     * again, so losing premium while the screen is open sends the click to the purchase page.
     * Without premium, every click opens the purchase page, and the status is not checked again
     * until the view is recreated.
     */
    private void setupBackgroundClick() {
        if (LauncherPrefs.hasPremium(getActivity())) {
            backgroundColorLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (LauncherPrefs.hasPremium(getActivity())) {
                                showBackgroundColorDialog();
                            } else {
                                LauncherHelper.openBuyProVersion(getActivity());
                            }
                        }
                    }
            );
        } else {
            backgroundColorLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LauncherHelper.openBuyProVersion(getActivity());
                        }
                    }
            );
        }
    }

    /**
     * Clicks land on whole rows, not on the switches themselves, so the toggle methods must set
     * each switch to match the value they just saved.
     */
    private void setupSettingRows() {
        customiseDateLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleClockSeconds();
                    }
                }
        );
        enabledPinnedItemsLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPinnedAppsDialog();
                    }
                }
        );
        forceShowBatteryIconLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleBatteryIcon();
                    }
                }
        );
    }

    /**
     * Reads the flag with a default of false, so on a fresh install the first click flips it to
     * true; the switch is then set to whatever was just saved.
     */
    private void toggleBatteryIcon() {
        if (LauncherPrefs.getBoolean(getActivity(), "taskbar_show_battery_icon", false)) {
            LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_battery_icon", false);
            forceShowBatteryIconSwitch.setChecked(false);
        } else {
            LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_battery_icon", true);
            forceShowBatteryIconSwitch.setChecked(true);
        }
    }

    /**
     * Each pinned-item flag defaults to true, so all four start enabled. A tap on a switch toggles
     * both its own checked state and the stored flag, and the two stay in step as long as they
     * matched when the dialog opened.
     */
    private void showPinnedAppsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.layout_select_enabled_pinned_items);

        // The four handlers differ only in the key: shortcut N flips "pinned_apps_N_enabled".
        dialog.findViewById(R.id.shortcut1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LauncherPrefs.getBoolean(getActivity(), "pinned_apps_1_enabled", true)) {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_1_enabled", false);
                        } else {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_1_enabled", true);
                        }
                    }
                }
        );
        dialog.findViewById(R.id.shortcut2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LauncherPrefs.getBoolean(getActivity(), "pinned_apps_2_enabled", true)) {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_2_enabled", false);
                        } else {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_2_enabled", true);
                        }
                    }
                }
        );
        dialog.findViewById(R.id.shortcut3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LauncherPrefs.getBoolean(getActivity(), "pinned_apps_3_enabled", true)) {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_3_enabled", false);
                        } else {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_3_enabled", true);
                        }
                    }
                }
        );
        dialog.findViewById(R.id.shortcut4).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LauncherPrefs.getBoolean(getActivity(), "pinned_apps_4_enabled", true)) {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_4_enabled", false);
                        } else {
                            LauncherPrefs.saveBoolean(getActivity(), "pinned_apps_4_enabled", true);
                        }
                    }
                }
        );
        dialog.findViewById(R.id.closeDialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
        // Saved values are applied after the listeners are set. setChecked does not fire an
        // OnClickListener, so this initial sync writes nothing back.
        boolean enabled = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_1_enabled", true);
        boolean enabled2 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_2_enabled", true);
        boolean enabled3 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_3_enabled", true);
        boolean enabled4 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_4_enabled", true);
        ((Switch) dialog.findViewById(R.id.shortcut1)).setChecked(enabled);
        ((Switch) dialog.findViewById(R.id.shortcut2)).setChecked(enabled2);
        ((Switch) dialog.findViewById(R.id.shortcut3)).setChecked(enabled3);
        ((Switch) dialog.findViewById(R.id.shortcut4)).setChecked(enabled4);
        // Not cancelable, so back presses and outside taps do nothing and closeDialog is the only
        // way out; each tap has already been saved by then.
        dialog.setCancelable(false);
        dialog.show();
        // Full width, with height fitted to the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same read, flip and save pattern as toggleBatteryIcon, with default false, applied to the
     * clock-seconds flag and enableSecondsSwitch.
     */
    private void toggleClockSeconds() {
        if (LauncherPrefs.getBoolean(getActivity(), "taskbar_show_clock_seconds", false)) {
            LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_clock_seconds", false);
            enableSecondsSwitch.setChecked(false);
        } else {
            LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_clock_seconds", true);
            enableSecondsSwitch.setChecked(true);
        }
    }

    /**
     * The stored color (default "#ff000000") seeds both the adapter's selection and the seek bar's
     * starting value. Only Done saves anything; closeDialog dismisses without writing.
     */
    private void showBackgroundColorDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.layout_color_chooser_with_transparency);
        ((TextView) dialog.findViewById(R.id.title)).setText("Select Taskbar background color");
        final RecyclerView colorRecyclerView = dialog.findViewById(R.id.colorRV);
        final TextView opacityValue = dialog.findViewById(R.id.transparencySeekbarValue);
        // The selection callback is empty; the chosen color is read back from the adapter through
        // getSelectedColor when Done is pressed.
        final ColorAdapter colorAdapter = new ColorAdapter(getActivity(), LauncherHelper.getTileColors(), new OnColorSelectedListener() {
            @Override
            public void onColorSelected(String color) {
            }
        }, LauncherPrefs.getString(getContext(), "taskbar_bg_color", "#ff000000"));
        colorRecyclerView.setAdapter(colorAdapter);
        dialog.findViewById(R.id.closeDialog).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }
        );
        dialog.findViewById(R.id.doneChanges).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opacity is parsed from the label text rather than read from the seek
                        // bar, so the label must always hold a number followed by "%", which
                        // onProgressChanged ensures. Example: the label "45%" gives 45, which is
                        // passed on as 0.45.
                        int opacityProgress = Integer.parseInt(opacityValue.getText().toString().replaceAll("%", ""));
                        // Masking with 0xffffff drops any alpha the selected color carries and
                        // keeps only the RGB part. For a color parsed as 0x80FF0000 the result is
                        // "#FF0000", so the alpha comes only from the seek bar.
                        String hex = String.format("#%06X", Color.parseColor(colorAdapter.getSelectedColor()) & 0xffffff);
                        String blendedColor = ColorUtils.withAlpha(hex, opacityProgress / 100.0d);
                        // The swatch on the settings row is then recolored from the stored value
                        // right away, instead of waiting for onResume.
                        LauncherPrefs.saveString(getContext(), "taskbar_bg_color", blendedColor);
                        ((GradientDrawable) backgroundColorIcon.getBackground()).setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "taskbar_bg_color", blendedColor)));
                        dialog.dismiss();
                    }
                }
        );
        // The listener is registered before the setProgress call below, so the initial value also
        // reaches onProgressChanged and fills the label that Done parses. setProgress fires the
        // listener only when the value actually changes.
        final SeekBar opacitySeekBar = dialog.findViewById(R.id.transparencySeekbar);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in "N%" form for Done's parse, and previews the opacity on the
                // color swatches once the adapter is attached.
                opacityValue.setText(progress + "%");
                if (colorRecyclerView.getAdapter() != null) {
                    colorAdapter.applyOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The 10% minimum is enforced only when the user releases the thumb. A stored
                // alpha below 10% that is loaded through setProgress stays below it until the user
                // drags.
                if (seekBar.getProgress() < 10) {
                    seekBar.setProgress(10);
                }
            }
        });
        // getAlphaPercent turns the saved color into the seek bar's starting percentage.
        opacitySeekBar.setProgress(ColorUtils.getAlphaPercent(LauncherPrefs.getString(getContext(), "taskbar_bg_color", "#ff000000")));
        dialog.setCancelable(false);
        dialog.show();
        // A Handler built with no argument binds to this thread's looper, so applyOpacity runs
        // only after the current work, including show() and the setLayout below, has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                colorAdapter.applyOpacity(opacitySeekBar.getProgress());
            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Re-reads both flags with the same false defaults the toggles use, then recolors the swatch.
     * The background of backgroundColorIcon must be a GradientDrawable for the cast to hold.
     */
    private void refreshSwitches() {
        if (!LauncherPrefs.getBoolean(getActivity(), "taskbar_show_battery_icon", false)) {
            forceShowBatteryIconSwitch.setChecked(false);
        } else {
            forceShowBatteryIconSwitch.setChecked(true);
        }
        if (!LauncherPrefs.getBoolean(getActivity(), "taskbar_show_clock_seconds", false)) {
            enableSecondsSwitch.setChecked(false);
        } else {
            enableSecondsSwitch.setChecked(true);
        }
        ((GradientDrawable) backgroundColorIcon.getBackground()).setColor(Color.parseColor(LauncherPrefs.getString(getContext(), "taskbar_bg_color", "#ff000000")));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (LauncherPrefs.hasPremium((Context) getActivity())) {
            rootView = inflater.inflate(R.layout.fragment_taskbar_pref, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_taskbar_pref_free, container, false);
        }
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows values that changed while the fragment was paused.
        refreshSwitches();
    }
}
