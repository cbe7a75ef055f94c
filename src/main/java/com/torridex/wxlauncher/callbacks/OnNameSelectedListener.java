package com.torridex.wxlauncher.callbacks;

/**
 * Called with the colour name that was picked. The shown colour dialogs pass an implementation
 * that ignores it.
 */
public interface OnNameSelectedListener {

    void onNameSelected(String colorName);
}
