/*
 * Declares no methods. NfcDiscovery holds the NfcMessagePublisher through this type and casts it
 * back.
 */
package com.xiaomi.mi_connect_service.nfc;

public interface NfcSink {
}
