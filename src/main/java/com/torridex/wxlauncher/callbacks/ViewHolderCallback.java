package com.torridex.wxlauncher.callbacks;

import android.support.v7.widget.RecyclerView;

/**
 * Called with a view holder once it is ready for use.
 */
public interface ViewHolderCallback {
    void onViewHolderReady(RecyclerView.ViewHolder viewHolder);
}
