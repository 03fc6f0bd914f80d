/*
 * The base checked exception carrying an int code. The message is written as "code = N, msg = M",
 * and resolveIDMExceptionCode parses that same text back into N.
 */
package com.xiaomi.idm.exception;

import android.util.Log;

import com.xiaomi.idm.constant.ResponseCode;

public class IDMException extends Exception {
  private final int code;

  public IDMException(final int code, final String msg) {
    // This fixed format is what resolveIDMExceptionCode relies on when it recovers the code from a
    // message string.
    super("code = " + code + ", msg = " + msg);
    this.code = code;
  }

  public static IDMException asIDMException(Exception e) {
    // A wrapped generic exception always gets code -1 and keeps only its message.
    return new IDMException(-1, e.getMessage());
  }

  public static IDMException create(ResponseCode responseCode) {
    return new IDMException(responseCode.getCode(), responseCode.getMsg());
  }

  /**
   * Takes the part before the first comma, splits it on " = ", and parses the second piece. For
   * example, "code = 42, msg = a, b" gives "code = 42", then ["code","42"], then 42. A null or
   * empty message, a part with no " = ", or a non-numeric value all leave the result at -9999.
   */
  public static int resolveIDMExceptionCode(String message) {
    int code = -9999;

    if (message != null && !message.equals("")) {
      String[] firstEntry = message.split(",")[0].split(" = ");

      try {
        if (firstEntry.length > 1) {
          code = Integer.parseInt(firstEntry[1]);
        }
      } catch (NumberFormatException e) {
        Log.e("IDMException", "resolveIDMExceptionCode failed, " + message, e);
      }
    }

    return code;
  }

  public int getCode() {
    return this.code;
  }
}
