package com.torridex.wxlauncher.callbacks;

/**
 * Callback that receives the old and new adapter position of a dragged item.
 */
public interface ItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
