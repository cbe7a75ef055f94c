package com.torridex.wxlauncher.callbacks;

import android.support.v7.widget.RecyclerView;

/**
 * Called with the view holder whose drag should start.
 */
public interface ViewHolderCallback {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
