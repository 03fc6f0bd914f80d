/*
 * An IDMException for remote-call failures, with a factory that turns an ExecutionException into a
 * code from the ResponseCode.RequestCode table. It also adds the response code to the message
 * text.
 */
package com.xiaomi.idm.exception;

import android.util.Log;

import com.xiaomi.idm.constant.ResponseCode;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class RmiException extends IDMException {
  public RmiException(int code, String message) {
    super(code, message);
  }

  /**
   * Works the same way as the event version, but normalizes through RequestCode.fromCode. A JSON
   * "code" field is tried first, and the "code = N, ..." text form is the fallback.
   */
  public static RmiException createException(ExecutionException exception) {
    String message = exception.getMessage();
    int code;

    try {
      code = new JSONObject(message).getInt("code");
    } catch (JSONException e) {
      Log.e(RmiException.class.getSimpleName(), e.getMessage(), e);
      code = IDMException.resolveIDMExceptionCode(message);
    }

    ResponseCode.RequestCode requestCode = ResponseCode.RequestCode.fromCode(code);
    return new RmiException(requestCode.getCode(), requestCode.getMsg());
  }

  @Override
  public String getMessage() {
    // For example, code 5 with msg "m" gives "code = 5, msg = m; response code: 5". The text
    // before the first comma is unchanged, so resolveIDMExceptionCode still reads 5 from it.
    return super.getMessage() + "; response code: " + getResponseCode();
  }

  public int getResponseCode() {
    return super.getCode();
  }
}
