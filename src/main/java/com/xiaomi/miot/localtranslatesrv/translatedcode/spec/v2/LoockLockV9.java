/*
 * Turns one lock model's event arrays and battery field into spec properties, and leaves every
 * other case to the superclass. LockUtil parses the first string of an array param into either an
 * action number or an exceptional LockEvent, whatever the event code. Battery travels as field
 * "4106" for property 4/1, and every subscription uses code "11".
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class LoockLockV9 extends DefaultTranslatedDevice {

  /**
   * Only the param type is tested, not the event code. An array's first element is cast to String
   * without a check, and a non-array param goes straight to the superclass.
   */
  @Override
  @SneakyThrows
  public SpecProperty decodeEventChangedInternal(String eventCode, Object param)
      throws IotException {
    if (param instanceof JSONArray) {
      JSONArray params = (JSONArray) param;
      LockUtil.LockEvent locKEvent;
      String value = (String) (params.get(0));
      SpecProperty specProperty;
      JSONArray json = new JSONArray();
      locKEvent = LockUtil.getLocKEvent(value);
      if (!LockUtil.isException(value)) {
        locKEvent = LockUtil.getLocKEvent(value);
        int act = LockUtil.getAction(value);
        // Actions 0 and 4 produce 2/1 as [event value, operation id, timestamp], and actions 1 and
        // 5 produce 2/2 as [event value, timestamp]. Any other action, 2 and 3 included, matches
        // no branch and reaches the superclass call.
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
        // Low-battery kinds give 4/1 with only the event value, and the listed alarms give 2/4 as
        // [event value, timestamp]. Kinds not listed fall through to the superclass.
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
          case FREQUENT_WRONG_FINGERPRINT:
          case ABNORMAL_FINGERPRINT_SENSOR:
            specProperty = createSpecProperty(2, 4);
            json.put((locKEvent.getValue()));
            json.put(LockUtil.getLockEventTimestamp(value));
            specProperty.setValue(json);
            return specProperty;
        }
      }
    }
    return super.decodeEventChangedInternal(eventCode, param);
  }

  /**
   * The 4/1 reading must be a String for ValueFormat.getBleBattery.
   */
  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 4 && piid == 1) {
      return ValueFormat.getBleBattery((String) value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  /**
   * Uses the same "4106" field that encodeGetPropertyParam returns for 4/1.
   */
  @Override
  public SpecProperty decodePropertyChangedInternal(String field) throws IotException {
    if ("4106".equals(field)) { //电量
      return createSpecProperty(4, 1);
    }
    return super.decodePropertyChangedInternal(field);
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 4 && piid == 1)
    { //电量
      return "4106"; }
    return super.encodeGetPropertyParam(siid, piid);
  }

  /**
   * Returns "11" for all siid and eiid values, ignoring the superclass.
   */
  @Override
  public String fillSubscriptionEventParam(int siid, int eiid)
      throws IotException {
    return "11"; //默认门锁订阅的字段
  }
}
