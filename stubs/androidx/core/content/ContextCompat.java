// Stand-in for androidx.core.content.ContextCompat of AndroidX core.
// It is a stand-in because this app is built on the support library 28, not AndroidX; the NumberPicker
// library calls only getColor at run time, which is handed on to the support library.
package androidx.core.content;

import android.content.Context;

/**
 * Hands getColor on to android.support.v4.content.ContextCompat.
 */
public class ContextCompat {

    private ContextCompat() {
    }

    public static int getColor(Context context, int id) {
        return android.support.v4.content.ContextCompat.getColor(context, id);
    }
}
