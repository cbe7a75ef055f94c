/*
 * Binds a list of labelled quick-settings tiles into a RecyclerView and turns taps on them into
 * system actions. onBindViewHolder paints each tile: Rotate and Bluetooth turn blue when their
 * setting is on, and the other tiles get a white icon tint. It then loads the entry's value as the
 * icon through Glide and installs click and long-click listeners. Clicks are dispatched on the
 * label: most open a system settings screen, Hotspot, Rotate and Flash call into MainActivity, and
 * Bluetooth is switched through BluetoothHelper. The context passed to the constructor is used for
 * preferences, resources and every startActivity call.
 */
package com.torridex.wxlauncher.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.BluetoothHelper;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.LabeledValue;
import com.torridex.wxlauncher.ui.MainActivity;

import java.util.ArrayList;

public class ActionTileAdapter extends RecyclerView.Adapter<ActionTileAdapter.ActionTileViewHolder> {

    Context context;
    /**
     * Each entry's label selects both the tile's highlight and its click behaviour, and its value
     * is handed to Glide as the icon source.
     */
    ArrayList<LabeledValue> actions;

    public ActionTileAdapter(Context context, ArrayList<LabeledValue> actions) {
        this.context = context;
        this.actions = actions;
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    @Override
    public ActionTileViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The adapter inflates one tile layout for every entry, whatever the view type.
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.single_action_xcenter_tile, viewGroup, false);

        return new ActionTileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ActionTileViewHolder holder, final int position) {

        // The root view always gets the configured tile colour first. Rotate and Bluetooth then
        // colour itemView separately below.
        holder.root.setBackgroundColor(Color.parseColor(LauncherPrefs.getActionCenterTilesBgColor(context)));
        // Holders are recycled, so a white tint left by an earlier plain tile must be removed
        // before a Rotate or Bluetooth tile is drawn.
        holder.icon.clearColorFilter();

        // This label match ignores case, while the click switch below matches labels exactly.
        if (actions.get(position).label.equalsIgnoreCase("Rotate")) {
            try {
                // ACCELEROMETER_ROTATION is 1 when auto-rotate is on, so an unlocked screen shows
                // the tile in blue.
                if (Settings.System
                        .getInt(context.getContentResolver(),
                                Settings.System.ACCELEROMETER_ROTATION) == 1) {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.material_blue_A400));
                } else {
                    holder.itemView.setBackgroundColor(Color.parseColor(LauncherPrefs.getActionCenterTilesBgColor(context)));
                }
            } catch (Settings.SettingNotFoundException e) {
                // If the setting is missing, only the stack trace is printed and itemView keeps
                // the background it already had.
                e.printStackTrace();
            }
        } else if (actions.get(position).label.equalsIgnoreCase("Bluetooth")) {
            if(BluetoothHelper.isBluetoothEnabled()){
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.material_blue_A400));
            } else {
                holder.itemView.setBackgroundColor(Color.parseColor(LauncherPrefs.getActionCenterTilesBgColor(context)));
            }
        } else {
            // Tiles other than Rotate and Bluetooth never show an on state; they only get a white
            // icon tint.
            holder.icon.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
        }

        Glide
                .with(context)
                .load(actions.get(position).value)
                .into(holder.icon);
        holder.title.setText(actions.get(position).label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is matched case-sensitively, so an entry whose label fits no case does
                // nothing on click. The position is the one captured when this holder was bound.
                switch (actions.get(position).label) {

                    case "Airplane":
                        // From API 17 (JELLY_BEAN_MR1) upward, the tile only opens the wireless
                        // settings screen. Below that, it flips the system value directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            try {
                                // The default of 0 makes a missing setting count as off, so the
                                // first tap writes 1.
                                boolean isEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;

                                // Toggle airplane mode.
                                Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, isEnabled ? 0 : 1);

                                // Broadcast the new state.
                                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                                // The extra carries the new state. For example, if isEnabled was
                                // true, the broadcast sends false.
                                intent.putExtra("state", !isEnabled);
                                context.sendBroadcast(intent);
                            } catch (SecurityException e) {
                                try {
                                    // Fallback when writing the setting is refused. If this screen
                                    // is also missing, the failure is only logged.
                                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.e("exception", "" + ex);
                                }
                            }
                        }
                        break;

                    case "Wifi":
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Data":
                        try {
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            // This points the intent at one specific Settings activity by class
                            // name. Where that activity does not exist, startActivity throws and
                            // the failure is only logged.
                            intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Location":
                        try {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Hotspot":
                        ((MainActivity) context).openHotspotSettings();
                        break;

                    case "Bluetooth":
                        // The background is updated right away from the state read before the
                        // switch, so it shows the requested state and not a confirmed one.
                        if(BluetoothHelper.isBluetoothEnabled()){
                            BluetoothHelper.setBluetoothEnabled(false, context);
                            holder.itemView.setBackgroundColor(Color.parseColor(LauncherPrefs.getActionCenterTilesBgColor(context)));
                        } else {
                            BluetoothHelper.setBluetoothEnabled(true, context);
                            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.material_blue_A400));
                        }
                        break;

                    case "VPN":
                        try {
                            // Below API 24 (N), the VPN tile does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Settings":
                        try {
                            // Unlike the other cases, this intent is started without
                            // FLAG_ACTIVITY_NEW_TASK.
                            context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Timeout":
                        try {
                            // Timeout and Brightness both open the same display settings screen.
                            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Brightness":
                        try {
                            Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        break;

                    case "Rotate":
                        ((MainActivity) context).toggleRotationLock();
                        break;

                    case "Flash":
                        ((MainActivity) context).toggleFlashlight();
                        break;

                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch (actions.get(position).label) {

                    case "Bluetooth":
                        try {
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Log.e("exception", "" + e);
                        }
                        // Returning true consumes the long press, so a long press on Bluetooth
                        // opens its settings without also switching the radio.
                        return true;

                    default:
                        break;
                }
                // Other tiles leave the long press unconsumed, so the click handler also runs
                // when the press is released.
                return false;
            }
        });
    }

    public class ActionTileViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;
        private View root;

        public ActionTileViewHolder(View view) {
            super(view);
            // The ids titleIcon, titleTitle and rootView must exist in single_action_xcenter_tile,
            // or these fields are null and binding fails.
            this.icon = view.findViewById(R.id.titleIcon);
            this.title = view.findViewById(R.id.titleTitle);
            this.root = view.findViewById(R.id.rootView);
        }
    }
}
