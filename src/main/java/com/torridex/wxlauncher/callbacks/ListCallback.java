/*
 * Single-method callback that passes an ArrayList of objects to its implementer.
 */
package com.torridex.wxlauncher.callbacks;

import java.util.ArrayList;

public interface ListCallback {
    void onListReordered(ArrayList<Object> objects);
}
