/*
 * Settings screen for three on/off animation preferences: all animations, start menu animations
 * and live tile animations. Each preference row is a LinearLayout. Tapping a row reads the stored
 * boolean, saves the opposite value and sets the matching switch to that new value. In onResume,
 * refreshSwitches copies all three stored values onto the switches. The views are bound in
 * initViews, which onCreateView calls, so the toggles and the refresh can only run after the view
 * has been created.
 */
package com.torridex.wxlauncher.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class AnimationPrefFragment extends Fragment {

    private View rootView;
    private LinearLayout animationsLayout;
    private LinearLayout startMenuAnimationsLayout;
    private LinearLayout liveTilesAnimationsLayout;
    private SwitchCompat animationsSwitch;
    private SwitchCompat startMenuAnimationsSwitch;
    private SwitchCompat liveTilesAnimationsSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is not attached to the container here because the fragment system adds
        // the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_animation_pref, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        animationsLayout = rootView.findViewById(R.id.enableAnimations);
        startMenuAnimationsLayout = rootView.findViewById(R.id.enableAnimationsStartMenu);
        liveTilesAnimationsLayout = rootView.findViewById(R.id.enableAnimationsLiveTiles);
        animationsSwitch = rootView.findViewById(R.id.enableAnimationsSwitch);
        startMenuAnimationsSwitch = rootView.findViewById(R.id.enableAnimationsStartMenuSwitch);
        liveTilesAnimationsSwitch = rootView.findViewById(R.id.enableAnimationsLiveTilesSwitch);


        // Listeners are attached only after every switch field is bound, because each toggle
        // writes to one of those switches.
        setupClickListeners();
    }

    private void setupClickListeners() {
        animationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnimations();
            }
        });
        startMenuAnimationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStartMenuAnimations();
            }
        });
        liveTilesAnimationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLiveTilesAnimations();
            }
        });
    }


    /**
     * The preference is read with default true, so a key that was never saved counts as enabled
     * and the first tap stores false.
     */
    private void toggleLiveTilesAnimations() {
        if (LauncherPrefs.getBoolean(getActivity(), "enable_animations_live_tiles", true)) {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations_live_tiles", false);
            liveTilesAnimationsSwitch.setChecked(false);
        } else {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations_live_tiles", true);
            liveTilesAnimationsSwitch.setChecked(true);
        }
    }

    /**
     * Same read-invert-save-show sequence as the live tiles toggle, applied to the start menu key.
     */
    private void toggleStartMenuAnimations() {
        if (LauncherPrefs.getBoolean(getActivity(), "enable_animations_start_menu", true)) {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations_start_menu", false);
            startMenuAnimationsSwitch.setChecked(false);
        } else {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations_start_menu", true);
            startMenuAnimationsSwitch.setChecked(true);
        }
    }

    /**
     * Same pattern for the top-level key; it changes only this switch, not the two more specific
     * ones.
     */
    private void toggleAnimations() {
        if (LauncherPrefs.getBoolean(getActivity(), "enable_animations", true)) {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations", false);
            animationsSwitch.setChecked(false);
        } else {
            LauncherPrefs.saveBoolean(getActivity(), "enable_animations", true);
            animationsSwitch.setChecked(true);
        }
    }

    /**
     * The defaults match the toggles' default of true, so on a fresh install all three switches
     * show as on.
     */
    private void refreshSwitches() {
        boolean animationsEnabled = LauncherPrefs.getBoolean(getActivity(), "enable_animations", true);
        boolean startMenuAnimationsEnabled = LauncherPrefs.getBoolean(getActivity(), "enable_animations_start_menu", true);
        boolean liveTilesAnimationsEnabled = LauncherPrefs.getBoolean(getActivity(), "enable_animations_live_tiles", true);

        if (!animationsEnabled) {
            animationsSwitch.setChecked(false);
        } else {
            animationsSwitch.setChecked(true);
        }

        if (!startMenuAnimationsEnabled) {
            startMenuAnimationsSwitch.setChecked(false);
        } else {
            startMenuAnimationsSwitch.setChecked(true);
        }

        if (!liveTilesAnimationsEnabled) {
            liveTilesAnimationsSwitch.setChecked(false);
        } else {
            liveTilesAnimationsSwitch.setChecked(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so this covers the first display and every later
        // return to the fragment.
        refreshSwitches();
    }
}
