package com.torridex.wxlauncher.callbacks;

/**
 * Callback that receives a new width and height. The units are whatever the caller passes.
 */
public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
