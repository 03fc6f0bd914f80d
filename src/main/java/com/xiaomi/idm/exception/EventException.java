/*
 * An RmiException whose code and message are taken from the ResponseCode.EventCode table, with a
 * factory that recovers the code from an ExecutionException's message.
 */
package com.xiaomi.idm.exception;

import android.util.Log;

import com.xiaomi.idm.constant.ResponseCode;

import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class EventException extends RmiException {
  public EventException(int code) {
    // The message is looked up from the EventCode table, so callers only pass the numeric code.
    this(code, ResponseCode.EventCode.fromCode(code).getMsg());
  }

  public EventException(ResponseCode.EventCode eventCode) {
    this(eventCode.getCode());
  }

  public EventException(int code, String msg) {
    super(code, msg);
  }

  /**
   * The code is read first as a JSON "code" field. If the message is not JSON, the "code = N, msg
   * = ..." text form is parsed instead; for example, "code = 7, msg = x" gives 7. The code is then
   * passed through EventCode.fromCode, so the result carries that table's code and message.
   */
  public static EventException createException(ExecutionException exception) {
    String message = exception.getMessage();
    int code;

    try {
      code = new JSONObject(message).getInt("code");
    } catch (JSONException e) {
      Log.e(EventException.class.getSimpleName(), e.getMessage(), e);
      code = IDMException.resolveIDMExceptionCode(message);
    }

    ResponseCode.EventCode eventCode = ResponseCode.EventCode.fromCode(code);
    return new EventException(eventCode.getCode(), eventCode.getMsg());
  }
}
