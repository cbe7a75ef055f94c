/*
 * Interface with no methods; implementing it adds only a type.
 */
package com.torridex.wxlauncher.callbacks;

public interface Marker {
}
