/*
 * Builds the basic-preferences welcome screen with three switches, each saving its own boolean to
 * LauncherPrefs the moment it is toggled. onCreateView inflates the layout and setupViews looks up
 * the switches and attaches listeners; nothing reads the switches back, so the stored preferences
 * are the only output.
 */
package com.torridex.wxlauncher.welcome;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class WelcomePrefsFragment extends android.support.v4.app.Fragment {

    View rootView;
    SwitchCompat showSecondsSwitch;
    SwitchCompat showBatteryIconSwitch;
    SwitchCompat enableAppSearchSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_welcome6_set_basic_prefs, container, false);
        setupViews();
        return rootView;
    }

    /**
     * The three findViewById results are used without null checks, so each id must exist in
     * layout_welcome6_set_basic_prefs or attaching a listener throws NullPointerException.
     */
    private void setupViews() {
        showSecondsSwitch = rootView.findViewById(R.id.EnableSecondsSwitch);
        showBatteryIconSwitch = rootView.findViewById(R.id.forceShowBatteryIconSwitch);
        enableAppSearchSwitch = rootView.findViewById(R.id.enableAppSearchingSwitch);

        showSecondsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change fires this listener, so a switch left untouched leaves its stored
                // key as it was.
                LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_clock_seconds", isChecked);
            }
        });

        showBatteryIconSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LauncherPrefs.saveBoolean(getActivity(), "taskbar_show_battery_icon", isChecked);
            }
        });

        enableAppSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LauncherPrefs.saveBoolean(getActivity(), "enable_app_search", isChecked);
            }
        });
    }
}
