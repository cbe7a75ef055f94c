/*
 * Runs the settings screen for four pinned app shortcuts and a recent apps widget toggle, keeping
 * both in the launcher's preferences. onCreateView picks the premium or free layout, inflates it,
 * and bindViews looks up the views and attaches the click handlers. onResume then calls
 * refreshPinnedAppState, which reads the preferences and redraws each slot's icon, its disabled
 * notice and the widget switch. Tapping an enabled slot opens a dialog of apps, and picking one
 * stores its package name under that slot's pinned_apps_N key, the same key the refresh reads
 * back. The enabled defaults used by the click handlers and by the refresh must match, or a slot's
 * notice and its tap behavior will disagree.
 */
package com.torridex.wxlauncher.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.adapter.AppListAdapter;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.callbacks.ItemCallback;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.ui.SetPreferenceActivity;

import java.util.ArrayList;

public class PinnedAppsFragment extends android.support.v4.app.Fragment {
    private ImageView pinnedApp1Icon;
    private ImageView pinnedApp2Icon;
    private ImageView pinnedApp3Icon;
    private ImageView pinnedApp4Icon;
    private TextView pinnedApp1StatusText;
    private TextView pinnedApp2StatusText;
    private TextView pinnedApp3StatusText;
    private TextView pinnedApp4StatusText;
    private LinearLayout shortcut1Layout;
    private LinearLayout shortcut2Layout;
    private LinearLayout shortcut3Layout;
    private LinearLayout shortcut4Layout;
    /**
     * Only this row is clickable for the widget setting; recentAppsSwitch just mirrors the stored
     * value and is set from code.
     */
    private LinearLayout recentAppsLayout;
    private SwitchCompat recentAppsSwitch;
    /**
     * Assigned in onCreateView before bindViews runs, since every lookup below goes through it.
     */
    private View rootView;

    /**
     * Must run after rootView is inflated: the setup calls at the end attach listeners to the
     * fields looked up here. It loads no displayed state; that is left to onResume.
     */
    private void bindViews() {
        recentAppsLayout = rootView.findViewById(R.id.piRecentAppslayout);
        shortcut1Layout = rootView.findViewById(R.id.pilayoutShorcut1);
        shortcut2Layout = rootView.findViewById(R.id.pilayoutShorcut2);
        shortcut3Layout = rootView.findViewById(R.id.pilayoutShorcut3);
        shortcut4Layout = rootView.findViewById(R.id.pilayoutShorcut4);
        pinnedApp1Icon = rootView.findViewById(R.id.pinnedApp1);
        pinnedApp2Icon = rootView.findViewById(R.id.pinnedApp2);
        pinnedApp3Icon = rootView.findViewById(R.id.pinnedApp3);
        pinnedApp4Icon = rootView.findViewById(R.id.pinnedApp4);
        pinnedApp1StatusText = rootView.findViewById(R.id.pinnedApp1EnabledDisabledText);
        pinnedApp2StatusText = rootView.findViewById(R.id.pinnedApp2EnabledDisabledText);
        pinnedApp3StatusText = rootView.findViewById(R.id.pinnedApp3EnabledDisabledText);
        pinnedApp4StatusText = rootView.findViewById(R.id.pinnedApp4EnabledDisabledText);
        recentAppsSwitch = rootView.findViewById(R.id.recentAppsSwitch);
        setupRecentAppsWidget();
        setupPinnedAppClicks();
    }

    private void setupRecentAppsWidget() {
        // The premium check runs once, when the view is bound, so if premium status changes while
        // this view exists the row keeps its old listener until the view is rebuilt.
        if (LauncherPrefs.hasPremium(getActivity())) {
            // Toggles the recent apps widget preference
            recentAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the stored value with a default of false, writes its inverse and moves
                    // the switch to match. With nothing stored, a first tap saves true and checks
                    // the switch.
                    if (LauncherPrefs.getBoolean(getActivity(), "recent_apps_widget", false)) {
                        LauncherPrefs.saveBoolean(getContext(), "recent_apps_widget", false);
                        recentAppsSwitch.setChecked(false);
                    } else {
                        LauncherPrefs.saveBoolean(getContext(), "recent_apps_widget", true);
                        recentAppsSwitch.setChecked(true);
                    }
                }
            });
        } else {
            // Free version: the widget is only offered with the pro version
            recentAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without premium the row never touches the preference; every tap goes to the
                    // purchase screen instead.
                    LauncherHelper.openBuyProVersion(getActivity());
                }
            });
        }
    }

    /**
     * Sets up four listeners with the same steps; they differ only in the key suffix, the enabled
     * default (true for slots 1 to 3, false for slot 4) and the icon view updated after a pick.
     */
    private void setupPinnedAppClicks() {
        shortcut1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default true must match the one used for slot 1 in refreshPinnedAppState, so an
                // unset slot counts as enabled in both places.
                boolean enabled = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_1_enabled", true);
                if (enabled) {
                    // A new dialog is built on every tap, so each selection starts from a fresh
                    // list and a fresh adapter.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.select_app_view_from_list);
                    RecyclerView rv = dialog.findViewById(R.id.appsRV);
                    ArrayList<AppInfo> apps;
                    // A non-null session list is used as it is, even when it holds no items; only
                    // a null list falls back to querying the package manager for installed apps.
                    if (LauncherSession.getInstance().getRecentItems() != null) {
                        apps = LauncherSession.getInstance().getRecentItems();
                    } else {
                        apps = LauncherHelper.getInstalledApps(getActivity().getPackageManager(), getActivity());
                    }
                    // The callback saves the choice and redraws the icon at once, so the slot
                    // shows the new app without waiting for the next onResume.
                    AppListAdapter adapter = new AppListAdapter(apps, getActivity(), new ItemCallback() {
                        @Override
                        public void onItemSelected(AppInfo appInfo) {
                            // Stored under the same key refreshPinnedAppState reads for slot 1, so
                            // the choice survives the view being rebuilt.
                            LauncherPrefs.saveString(getContext(), "pinned_apps_1", appInfo.packageName);
                            pinnedApp1Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), appInfo.packageName));
                            dialog.dismiss();
                        }
                    });
                    // The close button only dismisses the dialog; nothing is saved unless an app
                    // is picked.
                    dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rv.setAdapter(adapter);
                    // The window size is set after show() so the full-width, wrap-height size is
                    // the last one applied to the dialog's window.
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    // A disabled slot opens no dialog; the toast is followed by a cast of the host
                    // to SetPreferenceActivity, so this fragment must be hosted by that activity
                    // or the cast throws ClassCastException.
                    Toast.makeText(getActivity(), "Please enable the Pinned shortcut.", Toast.LENGTH_LONG).show();
                    ((SetPreferenceActivity) getActivity()).selectTab(5);
                }
            }
        });
        shortcut2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same default of true as slot 2 in the refresh.
                boolean enabled = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_2_enabled", true);
                if (enabled) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.select_app_view_from_list);
                    RecyclerView rv = dialog.findViewById(R.id.appsRV);
                    ArrayList<AppInfo> apps;
                    if (LauncherSession.getInstance().getRecentItems() != null) {
                        apps = LauncherSession.getInstance().getRecentItems();
                    } else {
                        apps = LauncherHelper.getInstalledApps(getActivity().getPackageManager(), getActivity());
                    }
                    AppListAdapter adapter = new AppListAdapter(apps, getActivity(), new ItemCallback() {
                        @Override
                        public void onItemSelected(AppInfo appInfo) {
                            // Key read back for slot 2 in refreshPinnedAppState.
                            LauncherPrefs.saveString(getContext(), "pinned_apps_2", appInfo.packageName);
                            pinnedApp2Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), appInfo.packageName));
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rv.setAdapter(adapter);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    Toast.makeText(getActivity(), "Please enable the Pinned shortcut.", Toast.LENGTH_LONG).show();
                    ((SetPreferenceActivity) getActivity()).selectTab(5);
                }
            }
        });
        shortcut3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same default of true as slot 3 in the refresh.
                boolean enabled = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_3_enabled", true);
                if (enabled) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.select_app_view_from_list);
                    RecyclerView rv = dialog.findViewById(R.id.appsRV);
                    ArrayList<AppInfo> apps;
                    if (LauncherSession.getInstance().getRecentItems() != null) {
                        apps = LauncherSession.getInstance().getRecentItems();
                    } else {
                        apps = LauncherHelper.getInstalledApps(getActivity().getPackageManager(), getActivity());
                    }
                    AppListAdapter adapter = new AppListAdapter(apps, getActivity(), new ItemCallback() {
                        @Override
                        public void onItemSelected(AppInfo appInfo) {
                            // Key read back for slot 3 in refreshPinnedAppState.
                            LauncherPrefs.saveString(getContext(), "pinned_apps_3", appInfo.packageName);
                            pinnedApp3Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), appInfo.packageName));
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rv.setAdapter(adapter);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    Toast.makeText(getActivity(), "Please enable the Pinned shortcut.", Toast.LENGTH_LONG).show();
                    ((SetPreferenceActivity) getActivity()).selectTab(5);
                }
            }
        });
        shortcut4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 4 alone defaults to disabled, so until pinned_apps_4_enabled is stored as
                // true, a tap only shows the toast and switches tabs.
                boolean enabled = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_4_enabled", false);
                if (enabled) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.select_app_view_from_list);
                    RecyclerView rv = dialog.findViewById(R.id.appsRV);
                    ArrayList<AppInfo> apps;
                    if (LauncherSession.getInstance().getRecentItems() != null) {
                        apps = LauncherSession.getInstance().getRecentItems();
                    } else {
                        apps = LauncherHelper.getInstalledApps(getActivity().getPackageManager(), getActivity());
                    }
                    AppListAdapter adapter = new AppListAdapter(apps, getActivity(), new ItemCallback() {
                        @Override
                        public void onItemSelected(AppInfo appInfo) {
                            // Key read back for slot 4 in refreshPinnedAppState.
                            LauncherPrefs.saveString(getContext(), "pinned_apps_4", appInfo.packageName);
                            pinnedApp4Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), appInfo.packageName));
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.closeDialog).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    rv.setAdapter(adapter);
                    dialog.show();
                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    Toast.makeText(getActivity(), "Please enable the Pinned shortcut.", Toast.LENGTH_LONG).show();
                    ((SetPreferenceActivity) getActivity()).selectTab(5);
                }
            }
        });
    }

    /**
     * Called from onResume, after bindViews has set every field it writes to. Each slot's notice
     * and icon depend only on its own two preferences, so the four slots are handled one by one.
     */
    private void refreshPinnedAppState() {
        boolean enabled1 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_1_enabled", true);
        boolean enabled2 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_2_enabled", true);
        boolean enabled3 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_3_enabled", true);
        // False here matches the default in slot 4's click handler; changing one without the other
        // makes the notice and the tap result disagree.
        boolean enabled4 = LauncherPrefs.getBoolean(getActivity(), "pinned_apps_4_enabled", false);
        if (!enabled1) {
            // The notice is shown only for disabled slots and hidden otherwise, so its visibility
            // is set in both branches each time the screen resumes.
            pinnedApp1StatusText.setText("Currently disabled.");
            pinnedApp1StatusText.setVisibility(View.VISIBLE);
            pinnedApp1StatusText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            pinnedApp1StatusText.setVisibility(View.GONE);
        }
        if (!enabled2) {
            pinnedApp2StatusText.setText("Currently disabled.");
            pinnedApp2StatusText.setVisibility(View.VISIBLE);
            pinnedApp2StatusText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            pinnedApp2StatusText.setVisibility(View.GONE);
        }
        if (!enabled3) {
            pinnedApp3StatusText.setText("Currently disabled.");
            pinnedApp3StatusText.setVisibility(View.VISIBLE);
            pinnedApp3StatusText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            pinnedApp3StatusText.setVisibility(View.GONE);
        }
        if (!enabled4) {
            pinnedApp4StatusText.setText("Currently disabled.");
            pinnedApp4StatusText.setVisibility(View.VISIBLE);
            pinnedApp4StatusText.setTextColor(getResources().getColor(R.color.material_red_A400));
        } else {
            pinnedApp4StatusText.setVisibility(View.GONE);
        }
        // The string "default" means no app has been picked for the slot; each slot then shows its
        // own built-in drawable instead of looking up a package icon.
        String app1 = LauncherPrefs.getString(getActivity(), "pinned_apps_1", "default");
        String app2 = LauncherPrefs.getString(getActivity(), "pinned_apps_2", "default");
        String app3 = LauncherPrefs.getString(getActivity(), "pinned_apps_3", "default");
        String app4 = LauncherPrefs.getString(getActivity(), "pinned_apps_4", "default");
        if (app1.equals("default")) {
            pinnedApp1Icon.setImageResource(R.drawable.sms_icon);
        } else {
            // A saved package name is turned into an icon through the package manager; this runs
            // on every resume, so a slot always shows the app last saved for it.
            pinnedApp1Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), app1));
        }
        if (app2.equals("default")) {
            pinnedApp2Icon.setImageResource(R.drawable.internet_icon);
        } else {
            pinnedApp2Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), app2));
        }
        if (app3.equals("default")) {
            pinnedApp3Icon.setImageResource(R.drawable.call_icon);
        } else {
            pinnedApp3Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), app3));
        }
        if (app4.equals("default")) {
            pinnedApp4Icon.setImageResource(R.drawable.ic_android_white_18dp);
        } else {
            pinnedApp4Icon.setImageDrawable(LauncherHelper.getAppIcon(getContext(), getActivity().getPackageManager(), app4));
        }
        // Uses the same default of false as the toggle handler, so the switch and the next tap
        // agree when nothing has been stored yet.
        boolean recentEnabled = LauncherPrefs.getBoolean(getActivity(), "recent_apps_widget", false);
        if (!recentEnabled) {
            recentAppsSwitch.setChecked(false);
        } else {
            recentAppsSwitch.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The premium and free layouts must both contain every id bindViews looks up; a missing
        // one leaves a null field and the setOnClickListener calls throw NullPointerException.
        int layout = R.layout.fragment_pinned_apps_pref;
        if (!LauncherPrefs.hasPremium(getActivity())) {
            layout = R.layout.fragment_pinned_apps_pref_free;
        }
        // Passing false for attachToRoot leaves it to the fragment manager to attach the returned
        // view to the container.
        rootView = inflater.inflate(layout, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        // The Fragment superclass requires this call; leaving it out makes the framework throw
        // SuperNotCalledException.
        super.onResume();
        // Runs on every onResume() call, not only when the view is built, so the displayed state is taken
        // from preferences each time.
        refreshPinnedAppState();
    }
}
