package com.xiaomi.mi_connect.nfc.exception;

public class NfcTagDataCorruptException extends Exception {
  public NfcTagDataCorruptException(String reason) {
    super("Nfc Tag Data Corrupt, Exception is " + reason);
  }
}
