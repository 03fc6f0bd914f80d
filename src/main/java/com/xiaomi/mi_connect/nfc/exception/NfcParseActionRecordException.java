/*
 * A checked exception for a failed action-record parse, with a fixed prefix before the given
 * reason.
 */
package com.xiaomi.mi_connect.nfc.exception;

public class NfcParseActionRecordException extends Exception {
  public NfcParseActionRecordException(String reason) {
    super("Parse Action Record Failed, Exception is " + reason);
  }
}
