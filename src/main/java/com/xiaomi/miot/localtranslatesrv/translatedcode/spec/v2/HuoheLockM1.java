/*
 * Decodes the lock's event "11" messages into spec events through LockUtil, and reads battery
 * level through the key "4106". Normal messages are routed by their action code to siid 2, piid 1
 * or 2. Messages that LockUtil flags as exceptions go to the low-battery pair (3, 1) or the alarm
 * pair (2, 3). Battery reads, battery change notices and the read conversion all use the key
 * "4106" and the pair (3, 1).
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class HuoheLockM1 extends DefaultTranslatedDevice {

  @Override
  public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
    // Every siid and piid pair subscribes to the same event "11".
    return "11";
  }

  @Override
  public SpecProperty decodeEventChangedInternal(String type, Object eventData)
      throws IotException {
    try {
      // The cast runs before the type check, so a non-array payload throws ClassCastException even
      // for other event types, and sneakyThrow rethrows it.
      JSONArray data = (JSONArray) eventData;
      if ("11".equals(type)) {
        String message = (String) data.get(0);
        JSONArray dataList = new JSONArray();
        LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(message);
        if (!LockUtil.isException(message)) {
          LockUtil.LockEvent event = LockUtil.getLocKEvent(message);
          int action = LockUtil.getAction(message);
          // Actions 0 and 4 build the same three-item list of event value, operation id and
          // timestamp for (2, 1). Actions 1 and 5 build a two-item list without the operation id
          // for (2, 2). Any other action leaves the branch and falls to the superclass.
          if (action == 0) {
            SpecProperty tmp = createSpecProperty(2, 1);
            dataList.put(event.getValue())
                .put(LockUtil.getOperationId(message))
                .put(LockUtil.getLockEventTimestamp(message));
            tmp.setValue(dataList);
            return tmp;
          } else if (action == 1) {
            SpecProperty tmp = createSpecProperty(2, 2);
            dataList.put(event.getValue()).put(LockUtil.getLockEventTimestamp(message));
            tmp.setValue(dataList);
            return tmp;
          } else if (action == 4) {
            SpecProperty tmp = createSpecProperty(2, 1);
            dataList.put(event.getValue())
                .put(LockUtil.getOperationId(message))
                .put(LockUtil.getLockEventTimestamp(message));
            tmp.setValue(dataList);
            return tmp;
          } else if (action == 5) {
            SpecProperty tmp = createSpecProperty(2, 2);
            dataList.put(event.getValue()).put(LockUtil.getLockEventTimestamp(message));
            tmp.setValue(dataList);
            return tmp;
          }
        } else {
          switch (lockEvent) {
            // Both low-battery levels send only the event value, with no timestamp.
            case LOW_BATTERY_5:
            case LOW_BATTERY_10:
              dataList.put(lockEvent.getValue());
              SpecProperty tmp = createSpecProperty(3, 1);
              tmp.setValue(dataList);
              return tmp;
            // Repeated wrong passwords, repeated wrong fingerprints and lockpicking share the
            // alarm pair (2, 3), each sending its value and timestamp.
            case FREQUENT_WRONG_PASSWORD:
            case FREQUENT_WRONG_FINGERPRINT:
            case LOCKPICKING:
              SpecProperty t1 = createSpecProperty(2, 3);
              dataList.put(lockEvent.getValue())
                  .put(LockUtil.getLockEventTimestamp(message));
              t1.setValue(dataList);
              return t1;
            default:
              break;
          }
        }
      }
      return super.decodeEventChangedInternal(type, eventData);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  @Override
  public String encodeGetPropertyParam(int siid, int piid) throws IotException {
    if (siid == 3 && piid == 1) {
      return "4106";
    }
    return super.encodeGetPropertyParam(siid, piid);
  }

  @Override
  public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
    if (siid == 3 && piid == 1) {
      // The reply must be a String; any other type throws ClassCastException at the cast.
      return ValueFormat.getBleBattery((String) value);
    }
    return super.decodeGetPropertyValue(siid, piid, value);
  }

  @Override
  public SpecProperty decodePropertyChangedInternal(String type) throws IotException {
    // Matches the key that encodeGetPropertyParam uses for (3, 1), so reads and change notices
    // resolve to the same pair.
    if ("4106".equals(type)) {
      return createSpecProperty(3, 1);
    }
    return super.decodePropertyChangedInternal(type);
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
