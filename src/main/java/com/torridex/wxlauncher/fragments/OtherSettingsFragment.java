/*
 * Shows the status of five system permissions, each in a row with a result text. Tapping a row
 * rechecks that permission through SystemPermissions. If it is already granted, a confirmation
 * dialog appears first, and its OK opens the system screen where it can be turned off (or, for
 * admin, removes it). Otherwise the tap goes straight to the grant screen or request. Result texts
 * are repainted by refreshPermissionStatus, which runs on every onResume, so returning from a
 * system screen updates them.
 */
package com.torridex.wxlauncher.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.Constants;
import com.torridex.wxlauncher.helpers.SupportHelper;
import com.torridex.wxlauncher.helpers.SystemPermissions;

public class OtherSettingsFragment extends android.support.v4.app.Fragment{
    private LinearLayout writeSettingsLayout,adminLayout,notificationsLayout,accessibilityLayout,storageLayout;
    private TextView writeSettingsResultText, adminResultText, notificationsResultText, accessibilityResultText,storageResultText;
    View rootView;
    /**
     * Results of the most recent checks. Click handlers refresh the flag they need right before
     * deciding, and refreshPermissionStatus refreshes the others; the stored flags are never
     * trusted across taps.
     */
    private boolean writeSettingsGranted=false,adminGranted=false,notificationsGranted=false,accessibilityGranted=false,storageGranted =false;

    public OtherSettingsFragment(){}

    private void initViews(){
        writeSettingsLayout=rootView.findViewById(R.id.writeSettingsPermission);
        adminLayout=rootView.findViewById(R.id.adminPermission);
        notificationsLayout=rootView.findViewById(R.id.notificationsPermission);
        accessibilityLayout=rootView.findViewById(R.id.accessibilityPermission);
        storageLayout=rootView.findViewById(R.id.storagePermission);
        writeSettingsResultText=rootView.findViewById(R.id.resultPerm1);
        adminResultText=rootView.findViewById(R.id.resultPerm2);
        notificationsResultText=rootView.findViewById(R.id.resultPerm3);
        accessibilityResultText=rootView.findViewById(R.id.resultPerm4);
        storageResultText=rootView.findViewById(R.id.resultPerm5);
        setClickListeners();
    }

    private void setClickListeners(){
        writeSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time because the grant can change in system settings while this
                // screen stays open.
                writeSettingsGranted=SystemPermissions.canWriteSettings(getActivity());
                if(writeSettingsGranted) {
                    // Granting and revoking use the same system screen, so OK in the confirmation
                    // and the not-granted branch both call openWriteSettings.
                    final Dialog dialog= SupportHelper.createInfoDialog(getActivity(),"You have already granted WRITE_SETTINGS Permission.Do you want to disable it?");
                    dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SystemPermissions.openWriteSettings(getActivity());
                        }
                    });
                    dialog.show();
                }
                else
                    SystemPermissions.openWriteSettings(getActivity());
            }
        });
        adminLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin is the only row whose revoke happens in the app through removeDeviceAdmin
                // rather than on a system screen.
                if(SystemPermissions.isDeviceAdminActive(getActivity())){
                    final Dialog dialog= SupportHelper.createInfoDialog(getActivity(),"You have already granted admin Permission.Do you want to disable it?");
                    dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SystemPermissions.removeDeviceAdmin(getActivity());
                            // The status text is refreshed 500 ms later by a Handler on the
                            // click's thread, so it updates without waiting for onResume.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    refreshPermissionStatus();
                                }
                            },500);
                        }
                    });
                    dialog.show();
                }
                else
                    SystemPermissions.requestDeviceAdmin(getActivity());
            }
        });
        notificationsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the write-settings row, both branches open the same notification-access
                // screen; the granted branch only adds a confirmation step.
                notificationsGranted=SystemPermissions.hasNotificationAccess(getActivity());
                if(notificationsGranted){
                    final Dialog dialog= SupportHelper.createInfoDialog(getActivity(),"You have already granted notifications Permission.Do you want to disable it?");
                    dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            SystemPermissions.openNotificationAccessSettings(getActivity());
                        }
                    });
                    dialog.show();
                }
                else
                    SystemPermissions.openNotificationAccessSettings(getActivity());
            }
        });
        accessibilityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accessibilityGranted= SystemPermissions.isAccessibilityServiceEnabled(getActivity());
                if(accessibilityGranted) {
                    final Dialog dialog= SupportHelper.createInfoDialog(getActivity(),"You have already granted accessibility Permission.Do you want to disable it?");
                    dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Both branches show the same hint and launch accessibility settings
                            // with the same request code; only the granted branch asks first.
                            Toast.makeText(getActivity(),"Please find WX Launcher and turn it ON.", Toast.LENGTH_SHORT).show();
                            // The accessibility screen is started with ACCESSIBILITY_REQUEST
                            // so its result can be told apart from other requests.
                            startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), Constants.ACCESSIBILITY_REQUEST);
                        }
                    });
                    dialog.show();
                }
                else{
                    Toast.makeText(getActivity(),"Please find WX Launcher and turn it ON.", Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), Constants.ACCESSIBILITY_REQUEST);
                }
            }
        });

        storageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When storage is already granted, only a toast is shown. Otherwise the runtime
                // request goes through the activity with request code 652, so the grant result
                // reaches the activity's onRequestPermissionsResult rather than this fragment's.
                if(hasStoragePermission(getActivity())){
                    Toast.makeText(getActivity(),"You have already granted storage Permission", Toast.LENGTH_SHORT).show();
                }
                else
                    android.support.v4.app.ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},652);
            }
        });
    }

    public static boolean hasStoragePermission(Context context){
        // Before API 23 (M), permissions are granted at install time, so true is returned; from M
        // on, the runtime grant state of WRITE_EXTERNAL_STORAGE is checked.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            return (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        else
            return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other settings screens, this one uses a single layout regardless of premium
        // status.
        rootView=inflater.inflate(R.layout.fragment_other_settings_pref,container,false);
        initViews();
        return rootView;
    }

    public void refreshPermissionStatus(){
        // Each of the five results is shown in red with a tap-to-grant hint when missing and in
        // green when granted. Storage is checked directly through hasStoragePermission rather than
        // through a field.
        writeSettingsGranted= SystemPermissions.canWriteSettings(getActivity());
        adminGranted= SystemPermissions.isDeviceAdminActive(getActivity());
        notificationsGranted= SystemPermissions.hasNotificationAccess(getActivity());
        accessibilityGranted= SystemPermissions.isAccessibilityServiceEnabled(getActivity());
        if (!writeSettingsGranted) {
            writeSettingsResultText.setText("Permission not granted. Tap to grant now.");
            writeSettingsResultText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            writeSettingsResultText.setText("Permission granted successfully.");
            writeSettingsResultText.setTextColor(getResources().getColor(R.color.material_green_500));
        }
        if (!adminGranted) {
            adminResultText.setText("Permission not granted. Tap to grant now.");
            adminResultText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            adminResultText.setText("Permission granted successfully.");
            adminResultText.setTextColor(getResources().getColor(R.color.material_green_500));
        }
        if (!notificationsGranted) {
            notificationsResultText.setText("Permission not granted. Tap to grant now.");
            notificationsResultText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            notificationsResultText.setText("Permission granted successfully.");
            notificationsResultText.setTextColor(getResources().getColor(R.color.material_green_500));
        }
        if (!accessibilityGranted) {
            accessibilityResultText.setText("Permission not granted. Tap to grant now.");
            accessibilityResultText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            accessibilityResultText.setText("Permission granted successfully.");
            accessibilityResultText.setTextColor(getResources().getColor(R.color.material_green_500));
        }
        if (!hasStoragePermission(getActivity())) {
            storageResultText.setText("Permission not granted. Tap to grant now.");
            storageResultText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            storageResultText.setText("Permission granted successfully.");
            storageResultText.setTextColor(getResources().getColor(R.color.material_green_500));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume, so statuses are current after returning from any system settings
        // screen that a row opened.
        refreshPermissionStatus();
    }
}
