package com.torridex.wxlauncher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.callbacks.OnColorSelectedListener;
import com.torridex.wxlauncher.helpers.ColorUtils;

import java.util.ArrayList;

/**
 * Swatches built from colour resource ids. The swatch matching selectedColor is the selected one
 * and shows its checkBox. Colours are compared as "#RRGGBB" without alpha.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    Context context;
    ArrayList<Integer> colors;
    private OnColorSelectedListener listener;
    private RecyclerView recyclerView;
    private String selectedColor;
    private int opacity = 100;

    /**
     * selectedColor must be in "#AARRGGBB" form, for example "#80FF0000" becomes "#FF0000".
     */
    public ColorAdapter(Context context, ArrayList<Integer> colors, OnColorSelectedListener listener, String selectedColor) {
        this.context = context;
        this.colors = colors;
        this.listener = listener;
        this.selectedColor = selectedColor;
        // Drop the alpha part of "#AARRGGBB".
        this.selectedColor = selectedColor.substring(0, 1) + selectedColor.substring(3);
    }

    /**
     * Does nothing until a holder has been created, since recyclerView is only captured in
     * onCreateViewHolder. Positions for which recyclerView.findViewHolderForAdapterPosition returns null are skipped.
     */
    private void updateSelection(int position) {
        if (recyclerView != null) {
            for (int i = 0; i < getItemCount(); i++) {
                ColorAdapter.ColorViewHolder viewHolder = (ColorAdapter.ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
                if (viewHolder == null) {
                    continue;
                }
                if (i == position) {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // The parent is assumed to be a RecyclerView. It is kept for updateSelection and
        // applyOpacity.
        recyclerView = (RecyclerView) viewGroup;

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.single_color, viewGroup, false);

        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, final int position) {

        Log.e("onColorBindViewHolder", "-----------------------------------------=");

        // The mask strips alpha and %06X zero-pads to six uppercase digits. For example,
        // 0x8000FF00 gives 0x00FF00 and "#00FF00".
        int colorInt = context.getResources().getColor(colors.get(position)) & 0xFFFFFF;
        String thisItemBackgroundColor = String.format("#%06X", colorInt);

        Log.e("onColorBindViewHolder", "thisItemBackgroundColor=" + thisItemBackgroundColor);
        Log.e("onColorBindViewHolder", "selectedColor=" + selectedColor);

        Log.e("onColorBindViewHolder", "-----------------------------------------=");

        holder.icon.setBackgroundColor(Color.parseColor(ColorUtils.withAlpha(thisItemBackgroundColor, (double) opacity / 100)));
        // Case-insensitive because the formatted value is uppercase while the stored one may not
        // be.
        if (thisItemBackgroundColor.equalsIgnoreCase(selectedColor)) {
            holder.checkBox.setVisibility(View.VISIBLE);
            Log.e("onColorBindViewHolder", "MATCH FOUND");
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int colorInt = context.getResources().getColor(colors.get(position)) & 0xFFFFFF;
                String colorHex = String.format("#%06X", colorInt);

                // The listener gets "#RRGGBB" with no alpha, before the check marks are moved.
                listener.onColorSelected(colorHex);
                selectedColor = colorHex;
                updateSelection(position);
            }
        });
    }

    /**
     * If selectedColor is none of the swatches, the colour at index 0 is returned.
     */
    public String getSelectedColor() {

        int selectedIndex = 0;
        for (int i = 0; i < getItemCount(); i++) {
            int swatchColor = context.getResources().getColor(colors.get(i)) & 0xFFFFFF;
            if (String.format("#%06X", swatchColor).equalsIgnoreCase(selectedColor)) {
                selectedIndex = i;
                break;
            }
        }

        int colorInt = context.getResources().getColor(colors.get(selectedIndex)) & 0xFFFFFF;

        return String.format("#%06X", colorInt);
    }

    /**
     * opacity is a percentage, so 50 is passed as 0.5. The result goes to Color.parseColor and
     * must be a string it accepts. Icons of holders found through recyclerView.findViewHolderForAdapterPosition are updated
     * now, and the others when they are bound.
     */
    public void applyOpacity(int opacity) {
        Log.e("OnColorOpacityChanged", "OnColorOpacityChanged=" + opacity);
        this.opacity = opacity;


        for (int i = 0; i < getItemCount(); i++) {
            if (recyclerView != null) {
                ColorViewHolder holder = (ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    int colorInt = context.getResources().getColor(colors.get(i)) & 0xFFFFFF;
                    String colorHex = String.format("#%06X", colorInt);

                    String newColor = ColorUtils.withAlpha(colorHex, (double) opacity / 100);
                    holder.icon.setBackgroundColor(Color.parseColor(newColor));
                }
            }
        }
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private ImageView checkBox;

        public ColorViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.titleIcon);
            this.checkBox = view.findViewById(R.id.checkBox);
        }
    }
}
