/*
 * Translates a safe's battery reading and its lock-style events into spec properties. Battery is
 * requested and pushed under "4106" and tied to pair (3,1), and the string reply is converted with
 * ValueFormat.getBleBattery. Events come as a JSON array whose first string LockUtil breaks into
 * kind, action, operation id and timestamp. Only low battery, two alarm kinds, and actions 0 and 4
 * are decoded here; all else goes to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class DuoqinSafePbfv01 extends DefaultTranslatedDevice {
    /**
     * 对一个属性作值解析并返回
     *
     * @param siid         服务序列号
     * @param piid         属性序列号
     * @param propertyName 属性值
     * @return 返回解析后的属性值
     * @throws IotException
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object propertyName) throws IotException {
        if (siid == 3 && piid == 1) {//电池电量
            // The reply must be a String because of the cast; conversion is done by
            // ValueFormat.getBleBattery.
            return ValueFormat.getBleBattery((String) propertyName);
        }
        return super.decodeGetPropertyValue(siid, piid, propertyName);
    }

    /**
     * 从属性名称中获取值，返回 SpecProperty 类
     *
     * @param name property名称，如"power"
     * @return 返回 SpecProperty 类，处理piid和siid的值
     * @throws IotException
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String name) throws IotException {
        // Matches the parameter encodeGetPropertyParam sends for (3,1).
        if ("4106".equals(name)) {
            return createSpecProperty(3, 1);
        }
        return super.decodePropertyChangedInternal(name);
    }

    /**
     * 读取属性所用的参数
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 3 && piid == 1) {//电池电量
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * 智能锁的event订阅参数固定为该值。
     */
    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Fixed string, independent of the pair requested.
        return "11";
    }

    /**
     * 对一个Event作解析并返回
     *
     * @param eventName 当前event的名称
     * @param eventArg  当前event的参数
     * @return 返回 SpecProperty 类
     * @throws IotException
     */
    @SneakyThrows
    @Override
    public SpecProperty decodeEventChangedInternal(String eventName, Object eventArg) throws IotException {
        if (eventArg instanceof JSONArray) {
            // Only element 0 of the array is read, as the event string.
            String mIotLockEvent = (String) ((JSONArray) eventArg).get(0);
            JSONArray jsonArray = new JSONArray();
            LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(mIotLockEvent);
            if (LockUtil.isException(mIotLockEvent)) { //异常事件
                // Low battery goes to the battery pair (3,1) as [value]; lockpicking and
                // timeout-not-locked go to (2,4) as [value, timestamp]; other exception kinds
                // reach the parent.
                switch (lockEvent) {
                    case LOW_BATTERY_5:
                    case LOW_BATTERY_10:
                        //低电量
                        jsonArray.put(lockEvent.getValue());
                        SpecProperty property = createSpecProperty(3, 1);
                        property.setValue(jsonArray);
                        return property;
                    case LOCKPICKING:
                    case TIMEOUT_NOT_LOCKED:
                        // [错误类型, TIME]
                        property = createSpecProperty(2, 4);
                        jsonArray.put(lockEvent.getValue()).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                        property.setValue(jsonArray);
                        return property;
                }
            } else { //锁事件
                LockUtil.LockEvent event = LockUtil.getLocKEvent(mIotLockEvent);
                int action = LockUtil.getAction(mIotLockEvent);
                SpecProperty property;
                // Only actions 0 and 4 produce a record, on (2,1) as [value, operation id,
                // timestamp]; other non-exception events fall to the parent.
                if (action == 0 ||
                        action == 4) {
                    property = createSpecProperty(2, 1);
                    jsonArray.put(event.getValue()).put(LockUtil.getOperationId(mIotLockEvent)).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                }
            }
        }
        return super.decodeEventChangedInternal(eventName, eventArg);
    }
}
