/*
 * Shows a fixed set of twelve toggle tiles, each with an icon, a label and a checkbox, and keeps
 * each tile's on or off state in LauncherPrefs. Each tile's state is stored under the key made
 * from its label plus "_tile". Binding reads that key and a tap flips it, so the checkbox and the
 * saved value stay in step.
 */
package com.torridex.wxlauncher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.LauncherPrefs;
import com.torridex.wxlauncher.model.LabeledValue;

import java.util.ArrayList;

public class TileToggleAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Each LabeledValue gives the row title as label and a drawable resource id as value.
     */
    ArrayList<LabeledValue> tiles;

    public TileToggleAdapter(Context context, ArrayList<LabeledValue> tiles) {
        this.context = context;
        this.tiles = tiles;
    }

    private void setToggleState(CheckBox box, String name) {
        // An unsaved key defaults to true, so every tile starts checked until the user turns it
        // off.
        if (LauncherPrefs.getBoolean(context, name + "_tile", true)) {
            box.setChecked(true);
        } else {
            box.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed, not tiles.size(), so tiles must hold at least twelve entries or
        // binding throws IndexOutOfBoundsException.
        return 12;
    }

    public ToggleViewHolder createToggleViewHolder(ViewGroup parent, int viewType) {
        return new ToggleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.single_action_xcenter_toggle_tile, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindToggleViewHolder((ToggleViewHolder) holder, position);
    }

    public void bindToggleViewHolder(final ToggleViewHolder holder, final int position) {

        holder.iconView.setImageResource(tiles.get(position).value);
        holder.titleView.setText(tiles.get(position).label);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box and the pref are flipped together. If a tile's box is checked, one tap
                // unchecks it and saves false, so a later rebind reads the same state.
                if ((holder.checkBox).isChecked()) {
                    holder.checkBox.setChecked(false);
                    LauncherPrefs.saveBoolean(context, tiles.get(position).label + "_tile", false);
                } else {
                    holder.checkBox.setChecked(true);
                    LauncherPrefs.saveBoolean(context, tiles.get(position).label + "_tile", true);
                }
            }
        });
        // Runs on every bind because holders are recycled. Without it, a reused row would show the
        // previous tile's checkbox state.
        setToggleState(holder.checkBox, tiles.get(position).label);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createToggleViewHolder(parent, viewType);
    }

    public class ToggleViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView titleView;
        private CheckBox checkBox;

        public ToggleViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.titleIcon);
            titleView = itemView.findViewById(R.id.titleTitle);
            checkBox = itemView.findViewById(R.id.checkBox);

        }
    }
}
