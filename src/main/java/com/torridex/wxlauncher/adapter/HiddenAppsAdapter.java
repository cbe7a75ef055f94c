/*
 * Lists installed apps with a switch each, so the user can hide or show them in the launcher. Each
 * switch reflects LauncherPrefs. A tap updates two things together: the app list held by
 * LauncherSession and the hidden-app preference. After each tap, the summary text shows the new
 * hidden count. The context must be an Activity, because isAppHidden is called with it cast to
 * Activity.
 */
package com.torridex.wxlauncher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.helpers.LauncherSession;
import com.torridex.wxlauncher.model.AppInfo;

import java.util.ArrayList;

public class HiddenAppsAdapter extends RecyclerView.Adapter<HiddenAppsAdapter.HiddenAppViewHolder> {

    private Context context;
    private ArrayList<AppInfo> apps;
    private TextView summaryText;
    private RecyclerView recyclerView;

    public HiddenAppsAdapter(ArrayList<AppInfo> apps, Context context, TextView summaryText) {
        this.apps = apps;
        this.context = context;
        this.summaryText = summaryText;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public HiddenAppViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;

        return new HiddenAppViewHolder(LayoutInflater.from(context).inflate(R.layout.hide_app_single_layout_listview, parent, false));
    }

    @Override
    public void onBindViewHolder(final HiddenAppViewHolder holder, final int position) {
        // The switch is checked when the app is hidden, read fresh from the preferences on each
        // bind.
        holder.toggle.setChecked(LauncherPrefs.isAppHidden((Activity) context, apps.get(position).packageName));
        holder.toggle.setText(apps.get(position).name);
        holder.icon.setImageDrawable(apps.get(position).icon);

        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored preference, not the switch's own toggled state, decides the
                // direction. The switch is then set explicitly to match the new state.
                if (LauncherPrefs.isAppHidden((Activity) context, apps.get(position).packageName)) {
                    // Unhiding puts the package back into the shared list through addAndSortApp
                    // and stores the returned list. The preference is cleared after that.
                    LauncherSession.getInstance().setAllItems(LauncherHelper.addAndSortApp(context, LauncherSession.getInstance().getAllItems(), apps.get(position).packageName));
                    holder.toggle.setChecked(false);
                    LauncherPrefs.unhideApp(context, apps.get(position).packageName);
                } else {
                    // Hiding removes every entry for the package from the shared list before
                    // recording it as hidden.
                    LauncherSession.getInstance().setAllItems(LauncherHelper.removeAppByPackage(LauncherSession.getInstance().getAllItems(), apps.get(position).packageName));
                    holder.toggle.setChecked(true);
                    LauncherPrefs.addHiddenApp(context, apps.get(position).packageName);
                }

                // The count is read after the preference has changed. For example, hiding a third
                // app shows "3 hidden apps".
                summaryText.setText(LauncherPrefs.getHiddenAppCount(context) + " hidden apps");

            }
        });

    }

    class HiddenAppViewHolder extends RecyclerView.ViewHolder {

        public SwitchCompat toggle;
        public ImageView icon;

        public HiddenAppViewHolder(View itemView) {
            super(itemView);

            toggle = itemView.findViewById(R.id.appName);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
