package com.torridex.wxlauncher.callbacks;

/**
 * Called with the "#RRGGBB" colour that was picked. The shown colour dialogs pass an implementation
 * that ignores it.
 */
public interface OnColorSelectedListener {

    void onColorSelected(String color);
}
