/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.jalsazo.gallery.vault.locker.hidevideo.hidephoto.callback;

public interface ScanCallback {
}
