/*
 * Declares no methods; it only marks the types that implement it.
 */
package com.xiaomi.mi_connect_service.nfc;

public interface NfcMarker {
}
