package com.torridex.wxlauncher.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torridex.wxlauncher.R;
import com.torridex.wxlauncher.helpers.ColorUtils;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridViewHolder> {

    int count;
    int columns;
    Context context;
    private RecyclerView recyclerView;

    public GridAdapter(Context context, int count, int columns) {
        this.context = context;
        this.count = count;
        this.columns = columns;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        recyclerView = (RecyclerView) viewGroup;

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.single_grid, viewGroup, false);

        // Split the parent's height evenly between the rows.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Rows are the item count divided by columns, rounded up. With 12 items and 3 columns there
        // are 4 rows, so an 800px parent gives 200px per row; 13 items make 5 rows. The parent's
        // height is read when the holder is created.
        layoutParams.height = viewGroup.getHeight() / ((getItemCount() + columns - 1) / columns);
        view.setLayoutParams(layoutParams);

        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {
        // The computed values are not applied to the view.
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        int height = ColorUtils.dpToPx((Activity) context, 200) / ((getItemCount() + columns - 1) / columns);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;

        public GridViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.titleIcon);
        }
    }
}
