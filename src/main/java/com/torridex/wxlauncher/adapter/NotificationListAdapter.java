/*
 * Lists the SettingItems of one notification group inside a dialog. Each item's id serves as the
 * package name for label, icon and launching; its title is the description, and its icon URL field
 * is the title text. Removing an item, or tapping it so that the package launches, deletes it from
 * prefs and from the shared list. When removal empties the list, the owning dialog closes with a
 * toast.
 */
package com.torridex.wxlauncher.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.SettingItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SettingItem> notifications;
    /**
     * Owning dialog, dismissed here once removal leaves no rows.
     */
    private Dialog dialog;
    private RecyclerView recyclerView;

    public NotificationListAdapter(ArrayList<SettingItem> items, Context context, Dialog dialog) {
        this.notifications = items;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public NotificationViewHolder createHolder(ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;
        return new NotificationViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_layout_notification_listview_single_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
        bindViewHolder(holder, pos);
    }

    public void bindViewHolder(final NotificationViewHolder holder, final int position) {
        holder.appName.setText(LauncherHelper.getAppLabel(context.getPackageManager(), notifications.get(position).getId()));
        holder.notificationTime.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa")
                .format(notifications.get(position).getLastModified()));
        holder.description.setText(notifications.get(position).getTitle());
        holder.icon.setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), notifications.get(position).getId()));
        // The icon URL field is shown as the notification title, with "-" when it is null.
        if(notifications.get(position).getIconUrl()!=null){
            holder.notificationTitle.setText(notifications.get(position).getIconUrl());
        } else {
            holder.notificationTitle.setText("-");
        }

        // Removes from prefs first, then from the list, then refreshes all rows because later
        // positions shift. Failures are printed and the row stays.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    LauncherPrefs.removeNotification((Activity) context, notifications.get(position));
                    notifications.remove(position);
                    notifyDataSetChanged();
                    // Removing the only remaining row leaves the count at 0, so the dialog closes
                    // and a toast names the app, using the label shown on this row.
                    if (getItemCount() == 0) {
                        dialog.dismiss();
                        Toast.makeText(context, holder.appName.getText().toString() + " notifications cleared", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Launches first, so if getting the launch intent or starting it throws, the catch
                // shows the toast and the remove lines are skipped, keeping the notification.
                try {
                    Intent launchIntent = context.getPackageManager()
                            .getLaunchIntentForPackage(notifications.get(position).getId());
                    context.startActivity(launchIntent);
                    LauncherPrefs.removeNotification((Activity) context, notifications.get(position));
                    notifications.remove(position);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(context, "Error opening notification.The notification may be expired.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Looks up all row views once when the row view is created; the remove button and itemView get
     * their listeners during binding.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public TextView notificationTime, description, notificationTitle;
        public ImageView removeButton, icon;

        public NotificationViewHolder(View v) {
            super(v);
            appName = v.findViewById(R.id.appName);
            notificationTitle = v.findViewById(R.id.notificationTitle);
            notificationTime = v.findViewById(R.id.notificationTime);
            description = v.findViewById(R.id.notDescription);
            removeButton = v.findViewById(R.id.removeNotification);
            icon = v.findViewById(R.id.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }
}
