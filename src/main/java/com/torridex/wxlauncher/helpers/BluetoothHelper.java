/*
 * Reads and toggles the state of the default Bluetooth adapter, treating a missing adapter as off.
 */
package com.torridex.wxlauncher.helpers;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.widget.Toast;

public class BluetoothHelper {
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Returns the result of the adapter's enable() or disable() only when a state change is
     * requested. It returns true when the adapter is already in the requested state, or when the
     * call throws (a toast is shown), and false when there is no adapter. For example, enable=true
     * on an adapter that is already on returns true without calling enable().
     */
    public static boolean setBluetoothEnabled(boolean enable, Context context) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            try {
                boolean isEnabled = mBluetoothAdapter.isEnabled();
                if (enable && !isEnabled) {
                    return mBluetoothAdapter.enable();
                } else if (!enable && isEnabled) {
                    return mBluetoothAdapter.disable();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "Your device does not support Bluetooth.", Toast.LENGTH_SHORT).show();

            }
            return true;
        } else {
            return false;
        }


    }
}
