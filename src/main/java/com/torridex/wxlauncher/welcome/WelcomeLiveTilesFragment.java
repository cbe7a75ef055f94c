/*
 * Builds the live-tiles welcome screen: a button that asks for write access to external storage
 * and a switch whose every toggle is saved straight to LauncherPrefs. onCreateView inflates the
 * layout and wires both through setupViews, which must run before isLiveTilesEnabled or
 * updateStoragePermissionStatus touch the views. ensureStoragePermission and
 * updateStoragePermissionStatus are public so the host can ask for the permission and later
 * recolor the button after the user answers.
 */
package com.torridex.wxlauncher.welcome;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;

public class WelcomeLiveTilesFragment extends android.support.v4.app.Fragment {

    View rootView;
    SwitchCompat liveTilesSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_welcome5_enable_live_tiles, container, false);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        rootView.findViewById(R.id.askStoragePermission)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ensureStoragePermission();
                    }
                });

        liveTilesSwitch = rootView.findViewById(R.id.enableLiveTilesSwitch);
        liveTilesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every toggle, so the stored flag follows the switch with no separate
                // save step by the host.
                LauncherPrefs.saveBoolean(getActivity(), "enable_live_photos_tile", isChecked);
            }
        });
    }

    /**
     * Returns true when the permission is already held or the device runs below Android M, where
     * permissions are granted at install time; otherwise it starts the system request and returns
     * false, and the answer arrives later through the activity's onRequestPermissionsResult with
     * request code 652.
     */
    public boolean ensureStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        652);
                return false;
            }
        } else return true;
    }

    public void updateStoragePermissionStatus() {
        // Below M the condition is false, so the else branch runs and the button shows green as
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
            rootView.findViewById(R.id.askStoragePermission).setBackgroundColor(
                    getActivity().getResources().getColor(R.color.red_500));
            ((TextView) rootView.findViewById(R.id.askStoragePermission)).setText("Request Permission");
        } else {
            rootView.findViewById(R.id.askStoragePermission).setBackgroundColor(
                    getActivity().getResources().getColor(R.color.green_500));
            ((TextView) rootView.findViewById(R.id.askStoragePermission)).setText("Permission granted");
        }
    }

    /**
     * liveTilesSwitch is set only in setupViews, so calling this before onCreateView(...) has run throws
     * NullPointerException.
     */
    public boolean isLiveTilesEnabled() {
        return liveTilesSwitch.isChecked();
    }
}
