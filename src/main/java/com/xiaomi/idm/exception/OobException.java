package com.xiaomi.idm.exception;

/** Failure of an out-of-band info call. */
public class OobException extends IDMException {
  public OobException(int code, String msg) {
    super(code, msg);
  }
}
