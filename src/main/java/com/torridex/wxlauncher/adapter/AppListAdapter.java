/*
 * Lists AppInfo items as rows with a name and an icon, and passes the item of a tapped row to the
 * ItemCallback given at construction. Each click listener captures the position the row was bound
 * at and reads the item at that position when tapped.
 */
package com.torridex.wxlauncher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.callbacks.ItemCallback;
import com.torridex.wxlauncher.model.AppInfo;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<AppInfo> items;
    private RecyclerView recyclerView;
    private ItemCallback listener;

    /**
     * The list is kept by reference, so changes the caller makes to it show after a notify call.
     */
    public AppListAdapter(ArrayList<AppInfo> items, Context context, ItemCallback listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        recyclerView = (RecyclerView) parent;
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.single_layout_listview, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        bindViewHolder(holder, pos);
    }

    /**
     * Fills the name and icon straight from the item at this position; nothing here is loaded
     * asynchronously.
     */
    public void bindViewHolder(ItemViewHolder holder, final int position) {
        holder.appName.setText(items.get(position).name);
        holder.icon.setImageDrawable(items.get(position).icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected(items.get(position));
            }
        });
    }

    /**
     * Looks up the name and icon views once when the row view is created, so binding does not
     * search the layout again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView appName;
        public ImageView icon;

        public ItemViewHolder(View v) {
            super(v);
            appName = v.findViewById(R.id.appName);
            icon = v.findViewById(R.id.icon);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }
}
