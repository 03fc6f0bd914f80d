/*
 * Translates one lock model's raw reports into spec properties, and spec ids back into device
 * field codes, falling back to the superclass for anything unmatched. Each event report carries a
 * code and a JSON array whose first string LockUtil parses. Code "11" yields lock-operation, alarm
 * or battery properties, and code "7" yields door-state properties. Field "4106" stands for
 * property 4/1 and "4111" for 5/1 in both reads and change notices.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class LoockLockV4
    extends DefaultTranslatedDevice {

  /**
   * param must be a JSONArray with a String at index 0, because both are cast without a check. Any
   * code, action or event kind not matched below returns nothing early and reaches the superclass
   * call at the end.
   */
  @Override
  @SneakyThrows
  public SpecProperty decodeEventChangedInternal(String eventCode, Object param) throws IotException {
    JSONArray params = (JSONArray) param;
    // Normal operations are routed by their action number, and exceptional reports by their
    // LockEvent kind.
    if ("11".equals(eventCode)) {
      LockUtil.LockEvent locKEvent;
      String value = (String) (params.get(0));
      SpecProperty specProperty;
      JSONArray json = new JSONArray();
      locKEvent = LockUtil.getLocKEvent(value);
      if (!LockUtil.isException(value)) {
        locKEvent = LockUtil.getLocKEvent(value);
        int act = LockUtil.getAction(value);
        // Actions 0 and 4 give 2/1 as [event value, operation id, timestamp], and actions 1 and 5
        // give 2/2 as [event value, timestamp]. Actions 2 and 3 give 2/3 with the timestamp alone,
        // so action 3 yields [ts] on 2/3.
        if (act == 0) {
          LockUtil.LockEvent localLockEvent = LockUtil.getLocKEvent(value);
          specProperty = createSpecProperty(2, 1);
          json.put(localLockEvent.getValue()).put(LockUtil.getOperationId(value));
          json.put(LockUtil.getLockEventTimestamp(value));
          specProperty.setValue(json);
          return specProperty;
        } else if (act == 1) {
          LockUtil.LockEvent localLockEvent = LockUtil.getLocKEvent(value);
          specProperty = createSpecProperty(2, 2);
          json.put(localLockEvent.getValue()).put(LockUtil.getLockEventTimestamp(value));
          specProperty.setValue(json);
          return specProperty;
        } else if (act == 2 || act == 3) {
          specProperty = createSpecProperty(2, 3);
          json.put(LockUtil.getLockEventTimestamp(value));
          specProperty.setValue(json);
          return specProperty;
        } else if (act == 4) {
          LockUtil.LockEvent localLockEvent = LockUtil.getLocKEvent(value);
          specProperty = createSpecProperty(2, 1);
          json.put(localLockEvent.getValue()).put(LockUtil.getOperationId(value));
          json.put(LockUtil.getLockEventTimestamp(value));
          specProperty.setValue(json);
          return specProperty;
        } else if (act == 5) {
          LockUtil.LockEvent localLockEvent = LockUtil.getLocKEvent(value);
          specProperty = createSpecProperty(2, 2);
          json.put(localLockEvent.getValue()).put(LockUtil.getLockEventTimestamp(value));
          specProperty.setValue(json);
          return specProperty;
        }
      } else {
        // Both low-battery kinds become 4/1 holding only the event value, with no timestamp. The
        // listed alarm kinds become 2/4 as [event value, timestamp].
        switch (locKEvent) {
          case LOW_BATTERY_5:
          case LOW_BATTERY_10:
            json.put((locKEvent.getValue()));
            specProperty = createSpecProperty(4, 1);
            specProperty.setValue(json);
            return specProperty;
          case PASSWORD_INPUT_TIMEOUT:
          case LOCKPICKING:
          case FREQUENT_WRONG_PASSWORD:
          case RESET_BUTTON_PRESSED:
          case FREQUENT_WRONG_NFC:
          case FREQUENT_WRONG_FINGERPRINT:
          case KEYHOLE_FOREIGN_BODY:
          case TIMEOUT_NOT_LOCKED:
          case KEY_NOT_PULLED_OUT:
          case FREQUENT_WRONG_KEY:
          case ABNORMAL_FINGERPRINT_SENSOR:
            specProperty = createSpecProperty(2, 4);
            json.put((locKEvent.getValue()));
            json.put(LockUtil.getLockEventTimestamp(value));
            specProperty.setValue(json);
            return specProperty;
        }
      }
    } else if ("7".equals(eventCode)) {
      // Only over-time-open and stuck door events are translated, to 5/1 as [door event value,
      // door event timestamp]. Other door events reach the superclass.
      String value = (String) (params.get(0));
      LockUtil.DoorEvent doorEvent = LockUtil.getDoorEvent(value);
      SpecProperty specProperty;
      switch (doorEvent) {
        case OPEN_OVER_TIME:
        case DOOR_STUCK:
          JSONArray arr = new JSONArray();
          specProperty = createSpecProperty(5, 1);
          arr.put(doorEvent.getValue())
              .put(LockUtil.getDoorEventTimestamp(value));
          specProperty.setValue(arr);
          return specProperty;
      }
    }
    return super.decodeEventChangedInternal(eventCode, param);
  }

  /**
   * Raw values for 4/1 and 5/1 must be Strings, decoded by ValueFormat.getBleBattery and
   * LockUtil.getDoorStatus respectively.
   */
  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 4 && piid == 1) {
      return ValueFormat.getBleBattery((String) value);
    } else if (siid == 5 && piid == 1) {
      return LockUtil.getDoorStatus((String) value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  /**
   * This is the inverse of encodeGetPropertyParam, so the field codes in the two methods must stay
   * in step.
   */
  @Override
  public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
    if ("4106".equals(field)) { //电量
      return createSpecProperty(4, 1);
    } else if ("4111".equals(field)) {
      return createSpecProperty(5, 1);
    }
    return super.decodePropertyChangedInternal(field);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 4 && piid == 1) { //电量
      return "4106";
    } else if (siid == 5 && piid == 1) { //门状态
      return "4111";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  /**
   * Service 5 event 1 subscribes to door code "7". Every other pair returns lock code "11" without
   * asking the superclass.
   */
  @Override
  public String fillSubscriptionEventParam(int siid, int eiid) throws IotException {
    if (siid == 5 && eiid == 1) { //门状态
      return "7";
    }
    return "11"; //默认门锁订阅的字段
  }
}
