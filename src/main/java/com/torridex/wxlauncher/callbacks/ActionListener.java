package com.torridex.wxlauncher.callbacks;

/**
 * Listener with two events: a colour value and an action with no arguments.
 */
public interface ActionListener {
    void onColorChanged(int color);
    void onAction();
}
