/*
 * Callback that is handed the AppInfo of a selected item.
 */
package com.torridex.wxlauncher.callbacks;

import com.torridex.wxlauncher.model.AppInfo;

public interface ItemCallback {
    void onItemSelected(AppInfo appModel);
}
