package com.torridex.wxlauncher.callbacks;

/**
 * Listener with two events: a drag that starts at an adapter position and a drag that ends.
 */
public interface ActionListener {
    void onDragStarted(int position);
    void onDragEnded();
}
