/*
 * Turns the lock's event reports into spec properties and reads its battery level through the
 * device param "4106". For event type "11", LockUtil parses the string at index 0 of the value
 * array. Exception events go to siid 2 piid 4 or siid 4 piid 1, and normal operations go to siid 2
 * piid 1 or piid 2, depending on the action code. For event type "7", an open-over-time door event
 * becomes siid 5 piid 1. Every case that matches none of these goes to the parent class, and
 * fillSubscriptionEventParam picks which of the two event types a property subscribes to.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import org.json.JSONArray;

public class ShjsznLockC1 extends DefaultTranslatedDevice
{

    public SpecProperty decodeEventChangedInternal(String eventType, Object value)
            throws IotException
    {
        try
        {
            // The value must be a JSONArray. Any other type throws a ClassCastException, which the
            // catch below rethrows unchanged.
            JSONArray valueJA = (JSONArray) value;
            if ("11".equals(eventType))
            {
                String mOwnData = (String) valueJA.get(0);
                SpecProperty specProperty = null;
                JSONArray array = new JSONArray();
                // The event is parsed before the exception check because only the exception branch
                // uses this variable.
                LockUtil.LockEvent event = LockUtil.getLocKEvent(mOwnData);
                if (LockUtil.isException(mOwnData))
                {
                    // Exception events not listed in the cases reach the default, break, and fall
                    // through to the parent call at the end.
                    switch (event)
                    {
                        default:
                            break;
                        case FREQUENT_WRONG_PASSWORD: // fall-through
                        case FREQUENT_WRONG_FINGERPRINT: // fall-through
                        case LOCKPICKING:
                            // The value is a two-element array: the event value, then the event
                            // timestamp.
                            specProperty = createSpecProperty(2, 4);
                            array.put(event.getValue())
                                    .put(LockUtil.getLockEventTimestamp(mOwnData));
                            specProperty.setValue(array);
                            return specProperty;
                        case LOW_BATTERY_5: // fall-through
                        case LOW_BATTERY_10:
                            // Battery events carry only the event value, with no timestamp.
                            array.put(event.getValue());
                            specProperty = createSpecProperty(4, 1);
                            specProperty.setValue(array);
                            return specProperty;
                    }
                }
                else
                {
                    LockUtil.LockEvent lockEvent = LockUtil.getLocKEvent(mOwnData);
                    // The action code picks the property. Codes 0 and 4 go to piid 1 with the
                    // operation id, and codes 1 and 5 go to piid 2 without it. Any other code
                    // leaves this branch and goes to the parent call.
                    int operate = LockUtil.getAction(mOwnData);
                    if (operate == 0)
                    {
                        specProperty = createSpecProperty(2, 1);
                        array.put(lockEvent.getValue())
                                .put(LockUtil.getOperationId(mOwnData))
                                .put(LockUtil.getLockEventTimestamp(mOwnData));
                        specProperty.setValue(array);
                        return specProperty;
                    }
                    else if (operate == 1)
                    {
                        specProperty = createSpecProperty(2, 2);
                        array.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(mOwnData));
                        specProperty.setValue(array);
                        return specProperty;
                    }
                    else if (operate == 4)
                    {
                        specProperty = createSpecProperty(2, 1);
                        array.put(lockEvent.getValue())
                                .put(LockUtil.getOperationId(mOwnData))
                                .put(LockUtil.getLockEventTimestamp(mOwnData));
                        specProperty.setValue(array);
                        return specProperty;
                    }
                    else if (operate == 5)
                    {
                        specProperty = createSpecProperty(2, 2);
                        array.put(lockEvent.getValue())
                                .put(LockUtil.getLockEventTimestamp(mOwnData));
                        specProperty.setValue(array);
                        return specProperty;
                    }
                }
            }
            else if ("7".equals(eventType))
            {
                String mOwnData = (String) valueJA.get(0);
                SpecProperty specProperty = null;
                LockUtil.DoorEvent doorEvent = LockUtil.getDoorEvent(mOwnData);
                switch (doorEvent)
                {
                    case OPEN_OVER_TIME:
                        // Only OPEN_OVER_TIME produces a property, with the door event value and
                        // its timestamp; other door events go to the parent call.
                        specProperty = createSpecProperty(5, 1);
                        JSONArray ja = new JSONArray();
                        ja.put(doorEvent.getValue())
                                .put(LockUtil.getDoorEventTimestamp(mOwnData));
                        specProperty.setValue(ja);
                        return specProperty;
                    default:
                        break;
                }
            }
            // This is reached for event types other than "11" and "7", and for any event the
            // branches above do not return.
            return super.decodeEventChangedInternal(eventType, value);
        }
        catch (Throwable e)
        {
            // Any Throwable goes through sneakyThrow, so an IotException from createSpecProperty
            // or the parent class arrives at the caller unchanged.
            throw sneakyThrow(e);
        }
    }

    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException
    {
        if (siid == 4 && piid == 1)
        {
            // The raw battery value must be a String, which ValueFormat.getBleBattery converts.
            return ValueFormat.getBleBattery((String) value);
        }
        else
        {
            return super.decodeGetPropertyValue(siid, piid, value);
        }
    }

    public SpecProperty decodePropertyChangedInternal(String param) throws IotException
    {
        // Matches the param that encodeGetPropertyParam returns, so battery reads and change
        // reports both point to siid 4 piid 1.
        if ("4106".equals(param))
        {
            return createSpecProperty(4, 1);
        }
        return super.decodePropertyChangedInternal(param);
    }

    public String encodeGetPropertyParam(int siid, int piid) throws IotException
    {
        if (siid == 4 && piid == 1)
        {
            return "4106";
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    public String fillSubscriptionEventParam(int siid, int piid) throws IotException
    {
        if (siid == 5 && piid == 1)
        {
            return "7";
        }
        // Every pair except siid 5 piid 1 subscribes to lock events "11", including pairs that
        // have no mapping here; the parent class is never asked.
        return "11";
    }

    // Rethrows checked exceptions (e.g. JSONException) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
