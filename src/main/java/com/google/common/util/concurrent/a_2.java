/*
 * Holds three small helpers: a BLE callback runnable whose run only rejects a null argument, a
 * three-string concatenation, and a factory that returns an interned ASN.1 object identifier.
 */
package com.google.common.util.concurrent;

import java.util.Objects;

import no.nordicsemi.android.ble.BleManagerCallbacks;
import no.nordicsemi.android.ble.BleManagerHandler;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public final class a_2 implements BleManagerHandler.CallbackRunnable {
  @Override
  public void run(BleManagerCallbacks value) {
    Objects.requireNonNull(value);
  }

  public static String a(String s, String s2, String s3) {
    return s + s2 + s3;
  }

  public static ASN1ObjectIdentifier c(String identifier) {
    return new ASN1ObjectIdentifier(identifier).intern();
  }
}
