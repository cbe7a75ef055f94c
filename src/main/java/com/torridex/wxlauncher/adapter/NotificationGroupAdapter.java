/*
 * Shows one row per notification group from a map keyed by string. Each FolderItem's title is used
 * as a package name for the label and icon, and its children are the group's notifications. The
 * constructor copies the map's keys into groupKeys, and that order, the HashMap's iteration order,
 * fixes row order; removing a group must change both groups and groupKeys. A row's remove button
 * deletes the group from prefs and from both collections. A tap opens a dialog that lists the
 * group's notifications through NotificationListAdapter and asks MainActivity to reload
 * notifications when it closes.
 */
package com.torridex.wxlauncher.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.FolderItem;
import com.torridex.wxlauncher.model.SettingItem;
import com.torridex.wxlauncher.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NotificationGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private HashMap<String, FolderItem> groups;
    /**
     * Maps row position to map key; keyArray is only used by the constructor to fill it.
     */
    ArrayList<String> groupKeys;
    Object[] keyArray;
    private RecyclerView recyclerView;

    public NotificationGroupAdapter(HashMap<String, FolderItem> groups, Context context) {
        this.groups = groups;
        this.context = context;
        groupKeys = new ArrayList<>();
        keyArray = groups.keySet().toArray();
        for (Object s : keyArray) {
            groupKeys.add((String) s);
        }
    }

    @Override
    public int getItemCount() {
        // Counts map entries, which matches groupKeys as long as both change together, as the
        // remove handler does.
        return groups.size();
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;
        return new GroupViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_layout_notification_listview_groupview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        GroupViewHolder holder = (GroupViewHolder) viewHolder;
        bindViewHolder(holder, pos);
    }

    /**
     * Any exception while binding is swallowed silently and leaves the row partly filled. For
     * example, a group with an empty children list makes list.get(-1) throw.
     */
    public void bindViewHolder(final GroupViewHolder holder, final int position) {
        try {
            holder.appName.setText(LauncherHelper.getAppLabel(context.getPackageManager(), groups.get(groupKeys.get(position)).getTitle()));
            final ArrayList<SettingItem> list = groups.get(groupKeys.get(position)).getChildren();
            // Time and description come from the last element of the children list. The pattern
            // gives day, short month name, year, then 12-hour time with seconds and an AM/PM
            // marker, in the default locale.
            holder.notificationTime.setText(new SimpleDateFormat("dd MMM yyyy, hh:mm:ss aa")
                    .format(list.get(list.size() - 1).getLastModified()));
            holder.description.setText(list.get(list.size() - 1).getTitle());

            holder.icon.setImageDrawable(LauncherHelper.getAppIcon(context, context.getPackageManager(), groups.get(groupKeys.get(position)).getTitle()));
            holder.notificationCount.setText(String.valueOf(groups.get(groupKeys.get(position)).getChildren().size()));

            // The indicator's drawable must be a GradientDrawable, or the cast throws and the
            // catch ends binding here.
            GradientDrawable drawable = (GradientDrawable) holder.indicator.getDrawable();
            drawable.setColor(context.getResources().getColor(R.color.red_500));

            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LauncherPrefs.removeNotificationModel((Activity) context, groups.get(groupKeys.get(position)));
                    String key = groupKeys.get(position);
                    groups.remove(key);
                    groupKeys.remove(key);
                    notifyDataSetChanged();

                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the dialog only when the group has children and its first child has a
                    // non-null id; that id is the package name used for the dialog title.
                    if (groups.get(groupKeys.get(position)).getChildren() != null) {
                        if (groups.get(groupKeys.get(position)).getChildren().get(0).getId() != null) {
                            showGroupDialog(groups.get(groupKeys.get(position)).getChildren(), position, holder);
                        }
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Sorts the given list in place, newest lastModified first; both comparator branches give that
     * order. Times 100, 300 and 200 become 300, 200, 100. The newer-API branch compares the
     * primitives directly; the other compares boxed values with the arguments swapped.
     */
    private void showGroupDialog(ArrayList<SettingItem> items, int pos, final GroupViewHolder holder) {
        // Newest notifications first.
        Collections.sort(items, new Comparator<SettingItem>() {
            @Override
            public int compare(SettingItem left, SettingItem right) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    long rightTime = right.getLastModified();
                    long leftTime = left.getLastModified();
                    return rightTime < leftTime ? -1 : rightTime == leftTime ? 0 : 1;
                } else {
                    return Long.valueOf(right.getLastModified()).compareTo(Long.valueOf(left.getLastModified()));
                }
            }
        });

        // The dialog is handed to NotificationListAdapter so it can dismiss it once the last
        // notification is removed.
        final Dialog groupDialog = new Dialog((Activity) context);
        groupDialog.setContentView(R.layout.show_group_notifications_layout);
        RecyclerView listView = groupDialog.findViewById(R.id.singleGroupNotifications);
        NotificationListAdapter adapter = new NotificationListAdapter(items, context, groupDialog);
        listView.setAdapter(adapter);
        groupDialog.findViewById(R.id.dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        ((TextView) groupDialog.findViewById(R.id.title)).setText("Notifications from " + LauncherHelper.getAppLabel(context.getPackageManager(), items.get(0).getId()));
        // Dismissing for any reason, whether by the button, the list adapter or the system, asks
        // MainActivity to reload notifications.
        groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ((MainActivity) context).loadNotifications();
            }
        });
        groupDialog.show();
        // The width and height are set after show, making the window full width and as tall as its
        // content.
        groupDialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public TextView notificationCount, description, notificationTime;
        public ImageView removeButton, indicator, icon;

        public GroupViewHolder(View v) {
            super(v);
            indicator = v.findViewById(R.id.indicator);
            appName = v.findViewById(R.id.appName);
            notificationCount = v.findViewById(R.id.notificationCount);
            notificationTime = v.findViewById(R.id.notificationTime);
            description = v.findViewById(R.id.notDescription);
            removeButton = v.findViewById(R.id.removeNotificationsGroup);
            icon = v.findViewById(R.id.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }
}
