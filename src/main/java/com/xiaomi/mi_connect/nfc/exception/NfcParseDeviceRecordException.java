/*
 * A checked exception for a failed device-record parse, with a fixed prefix before the given
 * reason.
 */
package com.xiaomi.mi_connect.nfc.exception;

public class NfcParseDeviceRecordException extends Exception {
  public NfcParseDeviceRecordException(String reason) {
    super("Parse Device Record Failed, Exception is " + reason);
  }
}
