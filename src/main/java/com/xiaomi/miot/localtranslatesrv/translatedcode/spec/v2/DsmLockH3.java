/*
 * Translates a lock's battery property and its event stream into spec properties. Battery is read
 * and reported under the name "4106" and mapped to pair (4,1), with the raw string converted by
 * ValueFormat.getBleBattery. Events arrive as a JSON array whose first element is an event string.
 * LockUtil splits that string into an event kind, an action, an operation id and a timestamp, and
 * the result is placed as a JSON array value on a property chosen from those parts. Anything not
 * matched falls through to the parent.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import lombok.SneakyThrows;

import org.json.JSONArray;

public class DsmLockH3 extends DefaultTranslatedDevice {

    /**
     * 对象类的构造器
     */
    public DsmLockH3() {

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
        // Name "4106" mirrors the parameter returned for (4,1) by encodeGetPropertyParam.
        if ("4106".equals(name)) {
            return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(name);
    }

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
        if (siid == 4 && piid == 1) {//电池电量
            // The raw value is cast to String before conversion, so the battery reply must arrive
            // as a string.
            return ValueFormat.getBleBattery((String) propertyName);
        }
        return super.decodeGetPropertyValue(siid, piid, propertyName);
    }

    /**
     * 对一个Event作解析并返回
     *
     * @param eventName 当前event的名称
     * @param eventArg  当前event的参数
     * @return
     * @throws IotException
     */
    @SneakyThrows
    @Override
    public SpecProperty decodeEventChangedInternal(String eventName, Object eventArg) throws IotException {
        // Only array arguments are decoded; the first element is taken as the event string.
        if (eventArg instanceof JSONArray) {
            String mIotLockEvent = (String) ((JSONArray) eventArg).get(0);
            JSONArray jsonArray = new JSONArray();
            LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(mIotLockEvent);
            // LockUtil.isException decides the branch: exception events use the switch on event
            // kind, other events use the action code.
            if (LockUtil.isException(mIotLockEvent)) { //异常事件
                switch (lockEvent) {
                    // A low-battery alarm reports on the battery pair (4,1), with an array holding
                    // only the event's value.
                    case LOW_BATTERY_5:
                    case LOW_BATTERY_10:
                        //低电量
                        jsonArray.put(lockEvent.getValue());
                        SpecProperty property = createSpecProperty(4, 1);
                        property.setValue(jsonArray);
                        return property;
                    // These alarms go to (2,4) as [value, timestamp]; exception kinds not listed
                    // leave the switch and reach the parent.
                    case RESET_BUTTON_PRESSED:
                    case LOCKPICKING:
                    case FREQUENT_WRONG_FINGERPRINT:
                    case FREQUENT_WRONG_PASSWORD:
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
                // The action picks the target: 0 and 4 give (2,1) with [value, operation id,
                // timestamp]; 1 and 5 give (2,2) with [value, timestamp]; 2 and 3 give (2,3) with
                // [timestamp] only; any other action reaches the parent.
                if (action == 0) {
                    property = createSpecProperty(2, 1);
                    jsonArray.put(event.getValue()).put(LockUtil.getOperationId(mIotLockEvent)).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                } else if (action == 1) {
                    property = createSpecProperty(2, 2);
                    jsonArray.put(event.getValue()).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                } else if (action == 2 || action == 3) {
                    property = createSpecProperty(2, 3);
                    jsonArray.put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                } else if (action == 4) {
                    property = createSpecProperty(2, 1);
                    jsonArray.put(event.getValue()).put(LockUtil.getOperationId(mIotLockEvent)).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                } else if (action == 5) {
                    property = createSpecProperty(2, 2);
                    jsonArray.put(event.getValue()).put(LockUtil.getLockEventTimestamp(mIotLockEvent));
                    property.setValue(jsonArray);
                    return property;
                }
            }
        }
        return super.decodeEventChangedInternal(eventName, eventArg);
    }

    /**
     * 智能锁的event订阅参数固定为该值。
     */
    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Returns the same string for every siid/piid pair.
        return "11";
    }

    /**
     * 读取属性所用的参数
     */
    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        if (siid == 4 && piid == 1) {//电池电量
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

}
