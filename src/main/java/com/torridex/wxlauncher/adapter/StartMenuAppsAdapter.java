/*
 * Lists launchable apps in a RecyclerView, as grid or list rows depending on the layout manager. A
 * tap launches the app, and a long press opens up to three stacked dialogs: app options, more
 * options and taskbar slot choice. The three dialog fields are shared by the nested listeners and
 * dismissDialogs, which closes whichever are showing and then refreshes the start menu and pinned
 * apps. The context is cast to Activity and MainActivity, so it must be a MainActivity.
 */
package com.torridex.wxlauncher.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.model.AppEntry;
import com.torridex.wxlauncher.model.AppInfo;
import com.torridex.wxlauncher.model.ItemGroup;
import com.torridex.wxlauncher.ui.MainActivity;

import java.util.ArrayList;

public class StartMenuAppsAdapter extends RecyclerView.Adapter {

    private ArrayList<AppInfo> apps;
    private RecyclerView recyclerView;
    /**
     * Each field holds the most recently created dialog of its level. A new click replaces the
     * reference, so dismissDialogs only reaches the latest instance.
     */
    private Dialog taskbarDialog, moreOptionsDialog, optionsDialog;
    private Context context;

    public StartMenuAppsAdapter(ArrayList<AppInfo> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    /**
     * Gravity is not set here; each caller sets it on the window after this returns.
     */
    private void showCenteredDialog(Dialog dialog) {
        // Shown without focus first so it can take over the activity's system UI visibility
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // Copies the activity's current system UI visibility flags onto the dialog's decor view,
        // so the dialog keeps the same bars hidden or shown as the screen behind it.
        dialog.getWindow().getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        // Clearing the flag after the copy gives the dialog key input focus again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Builds the first-level options dialog for one app. Every nested listener captures info, so
     * all later actions act on that same app.
     */
    private void showAppOptions(final AppInfo info) {
        optionsDialog = new Dialog(context);
        optionsDialog.setContentView(R.layout.app_options);

        ((ImageView) optionsDialog.findViewById(R.id.appImage)).setImageDrawable(info.icon);
        ((TextView) optionsDialog.findViewById(R.id.appName)).setText(info.name);
        showCenteredDialog(optionsDialog);
        // START places this dialog at the start edge, while the later levels use CENTER and END.
        optionsDialog.getWindow().setGravity(Gravity.START);

        optionsDialog.findViewById(R.id.pinToStartMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this dialog is closed, not through dismissDialogs, so the start menu stays
                // open and pinned apps are not reloaded.
                optionsDialog.dismiss();
                AppEntry entry = new AppEntry(info.name, info.packageName, info.versionName, info.versionCode, false);
                // The entry is saved to prefs first, then handed to MainActivity.addShortcutApp.
                LauncherPrefs.addPinnedApp(context, entry);
                ((MainActivity) context).addShortcutApp(entry);
            }
        });

        optionsDialog.findViewById(R.id.uninstallApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionsDialog.dismiss();
                LauncherHelper.uninstallPackage((Activity) context, info.packageName);
            }
        });

        optionsDialog.findViewById(R.id.moreOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens over the options dialog, which stays showing until dismissDialogs closes
                // both.
                moreOptionsDialog = new Dialog(context);
                moreOptionsDialog.setContentView(R.layout.app_options_one);
                showCenteredDialog(moreOptionsDialog);
                moreOptionsDialog.getWindow().setGravity(Gravity.CENTER);

                moreOptionsDialog.findViewById(R.id.properties).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialogs();
                        LauncherHelper.openAppSettings(context, info.packageName);
                    }
                });

                moreOptionsDialog.findViewById(R.id.hideApp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialogs();
                        // The package is stored as hidden and also removed from the session's item
                        // list. removeAppByPackage returns the new list, which is written back
                        // with setAllItems.
                        LauncherPrefs.addHiddenApp(context, info.packageName);
                        LauncherSession.getInstance().setAllItems(LauncherHelper.removeAppByPackage(LauncherSession.getInstance().getAllItems(), info.packageName));
                    }
                });

                moreOptionsDialog.findViewById(R.id.createShortcut).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialogs();
                        AppEntry entry = new AppEntry(info.name, info.packageName, info.versionName, info.versionCode, false);
                        ItemGroup shortcut = new ItemGroup(false, entry, null);
                        // The shortcut is saved before loadDesktopIcons runs, so the reload
                        // includes it.
                        LauncherPrefs.addDesktopShortcut(context, shortcut);
                        ((MainActivity) context).loadDesktopIcons();
                    }
                });



                moreOptionsDialog.findViewById(R.id.pinItemToTaskBar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The third dialog level, placed at the end edge. It stays open until one
                        // of the three slots is chosen.
                        taskbarDialog = new Dialog(context);
                        taskbarDialog.setContentView(R.layout.app_options_two);
                        showCenteredDialog(taskbarDialog);
                        taskbarDialog.getWindow().setGravity(Gravity.END);

                        // Slots 1 to 3 map to the keys "pinned_apps_1" to "pinned_apps_3". Saving
                        // overwrites whatever package was in that slot. The save comes before
                        // dismissDialogs so that setupPinnedApps reads the new value.
                        taskbarDialog.findViewById(R.id.shortcut1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LauncherPrefs.saveString(context, "pinned_apps_1", info.packageName);
                                dismissDialogs();
                            }
                        });
                        taskbarDialog.findViewById(R.id.shortcut2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LauncherPrefs.saveString(context, "pinned_apps_2", info.packageName);
                                dismissDialogs();
                            }
                        });
                        taskbarDialog.findViewById(R.id.shortcut3).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LauncherPrefs.saveString(context, "pinned_apps_3", info.packageName);
                                dismissDialogs();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Each null check guards a level that may never have been opened. For example, after only the
     * options dialog and properties, taskbarDialog is still null. Closing runs innermost first.
     * The start menu toggle and setupPinnedApps run on every call, even when no dialog was
     * showing.
     */
    private void dismissDialogs() {
        if (taskbarDialog != null)
            if (taskbarDialog.isShowing())
                taskbarDialog.dismiss();
        if (moreOptionsDialog != null)
            if (moreOptionsDialog.isShowing())
                moreOptionsDialog.dismiss();
        if (optionsDialog != null)
            if (optionsDialog.isShowing())
                optionsDialog.dismiss();
        ((MainActivity) context).toggleStartMenu();
        ((MainActivity) context).setupPinnedApps();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // Stores the parent so the row layout can be picked from its layout manager. A
        // GridLayoutManager gives the grid row, and any other manager gives the list row.
        recyclerView = (RecyclerView) parent;
        AppViewHolder holder;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            holder = new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.single_layout_gridview, parent, false));
        } else {
            holder = new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.single_layout_listview, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast: onCreateViewHolder only produces AppViewHolder instances.
        bindAppViewHolder((AppViewHolder) holder, position);
    }

    public void bindAppViewHolder(AppViewHolder holder, final int position) {

        holder.nameView.setText(apps.get(position).name);
        holder.iconView.setImageDrawable(apps.get(position).icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) context).toggleStartMenu();
                Intent intent;
                try {
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity, and startActivity then throws. That failure, and any other
                    // exception here, ends in the toast.
                    intent = context.getPackageManager().getLaunchIntentForPackage(apps.get(position).packageName);
                    context.startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(context, "There's some error during app execution.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the click listener does not also
                // launch the app.
                showAppOptions(apps.get(position));
                return true;
            }
        });
    }

    /**
     * Caches the name and icon views of one row, looked up once when the row is inflated.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.appName);
            iconView = itemView.findViewById(R.id.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }
}
