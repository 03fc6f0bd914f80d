/*
 * Translates between spec ids (siid/piid for properties, siid/aiid for actions) and this device's
 * own property names and JSON method calls. A read goes through encodeGetPropertyParam, which
 * picks the device property name for a pair, and then through decodeGetPropertyValue, which
 * converts the raw reply into the spec type. decodePropertyChangedInternal maps a reported name
 * back to its pair. Writes and actions fill the caller's JSON root with a "method" string and a
 * "params" array. Any id or name not matched here goes to DefaultTranslatedDevice.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaidMistoryV1 extends DefaultTranslatedDevice {


    /**
     * Device property names; each one is used both to request a read and to recognise a change
     * report, so renaming one affects both directions.
     */
    private static final String LIGHT = "light";
    private static final String LED_MODEL = "led_mode";

    private static final String CHILDLOCK_MODE = "childlock_mode";

    private static final String VOLUME = "volume";

    private static final String IS_PLAYING = "is_playing";

    private static final String LOOP_MODE = "loop_mode";



    /**
     * Services 4 and 5 are matched first by siid, then services 2 and 3 by piid; a pair that
     * returns in neither switch goes to the superclass. Case 4 has no break, so an unmatched 4.x
     * is also tested against case 5's piid 1, which 4.1 has already claimed, so nothing changes.
     */
    @Override
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        switch (siid) {
            case 4: {
                if(piid == 1) {
                    // Only a raw 1 becomes true; 0, 2 or any other integer reads as false.
                    return (ValueFormat.toInteger(value)==1)?true:false;
                }
                if(piid == 2) {
                    return ValueFormat.toInteger(value);
                }
            }
            case 5: {
                if(piid == 1) {
                    return (ValueFormat.toInteger(value)==1)?true:false;
                }

            }
        }

        switch (piid) {
            case 1: {
                switch(siid) {
                    case 2: {
                        return ValueFormat.toInteger(value);
                    }
                    case 3: {
                        // Normalises the play flag to 1 or 2: a raw 1 stays 1, and raw 0, 2 or
                        // anything else reads as 2.
                        return (ValueFormat.toInteger(value)==1)?1:2;
                    }
                }
                break;
            }
            case 2: {
                // 2.2 and 3.2 are both read as plain integers and are both fetched under the same
                // loop_mode name.
                if (siid == 2 || siid == 3) {
                    return ValueFormat.toInteger(value);
                }
                break;
            }
        }
        return super.decodeGetPropertyValue(siid, piid, value);
    }

    /**
     * Inverse of encodeGetPropertyParam for change reports; loop_mode maps only to 3.2, although a
     * read of 2.2 asks for the same device property.
     */
    @Override
    public SpecProperty decodePropertyChangedInternal(String mapping) throws IotException {
        switch (mapping) {
            case LIGHT:
                return createSpecProperty(4,1);
            case LED_MODEL:
                return createSpecProperty(4,2);
            case CHILDLOCK_MODE:
                return createSpecProperty(5,1);
            case VOLUME:
                return createSpecProperty(2,1);
            case IS_PLAYING:
                return createSpecProperty(3,1);
            case LOOP_MODE:
                return createSpecProperty(3,2);
        }
        return super.decodePropertyChangedInternal(mapping);
    }

    @Override
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        switch(siid) {
            case 4: {
                if(piid == 1) {
                    return LIGHT;
                }
                if(piid == 2) {
                    return LED_MODEL;
                }
            }
            case 5: {
                if(piid == 1) {
                    return CHILDLOCK_MODE;
                }
            }
        }
        switch (piid) {

            case 1: {
                switch(siid) {
                    case 2: {
                        return VOLUME;
                    }
                    case 3: {
                        return IS_PLAYING;
                    }
                }
                break;
            }
            case 2: {
                if (siid == 2 || siid == 3) {
                    return LOOP_MODE;
                }
                break;
            }
        }
        return super.encodeGetPropertyParam(siid, piid);
    }

    /**
     * The boolean properties are cast directly, so a null value throws NullPointerException and a
     * non-Boolean throws ClassCastException rather than reaching the superclass.
     */
    @Override
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject root) throws IotException,
            JSONException {
        switch (siid) {
            case 4: {
                if (piid == 1) {
                    boolean val = (boolean) value;
                    root.put("method", "set_light").put("params", new JSONArray().put(val ? 1 : 0));
                    return;
                }
                if (piid == 2) {
                    // The LED mode is sent unconverted, so the caller's value must already be in
                    // the device's form.
                    root.put("method", "set_ledmode").put("params", new JSONArray().put(value));
                    return;
                }
            }
            case 5: {
                if (piid == 1) {
                    boolean val = (boolean) value;
                    root.put("method", "set_childlock").put("params", new JSONArray().put(val ? 1 : 0));
                    return;
                }
            }
        }
        switch (piid) {
            case 1 :{
                switch (siid){
                    case 3:{
                        int val = ValueFormat.toInteger(value);
                        // Writing 1 to 3.1 resumes playback; any other integer, for example 2,
                        // stops it, which matches the 1-or-2 form that reads report.
                        if (val==1){
                            root.put("method", "resume_song").put("params", new JSONArray());
                            return;
                        }
                        root.put("method", "stop_song").put("params", new JSONArray());
                        return;
                    }
                    case 2:{
                        root.put("method","set_volume").put("params",new JSONArray().put(ValueFormat.toInteger(value)));
                        return;
                    }
                }
                break;
            }
            case 2:{
                if (siid == 2 || siid == 3) {
                    // Loop mode writes for both 2.2 and 3.2 become set_playmode, with the value
                    // passed through as-is.
                    root.put("method","set_playmode").put("params",new JSONArray().put(value));
                    return;
                }
                break;
            }
        }
        super.fillSetPropertyData(siid, piid, value, root);
    }

    /**
     * Service 3 actions 1 to 5 become parameterless calls: resume, pause, stop, previous, next.
     * The input list is ignored for them.
     */
    @Override
    public void fillExecuteActionData(int siid, int aiid, List<Object> in, JSONObject root) throws IotException {
        try {
            switch (siid) {
                case 3: {
                    switch (aiid) {
                        case 1: {
                            root.put("method", "resume_song").put("params", new JSONArray());
                            return;

                        }
                        case 2: {
                            root.put("method", "pause_song").put("params", new JSONArray());
                            return ;

                        }
                        case 3: {
                            root.put("method", "stop_song").put("params", new JSONArray());
                            return ;

                        }
                        case 4: {
                            root.put("method", "play_prev").put("params", new JSONArray());
                            return ;

                        }
                        case 5: {
                            root.put("method", "play_next").put("params", new JSONArray());
                            return ;

                        }
                    }
                }
            }
            super.fillExecuteActionData(siid, aiid, in, root);
        } catch (JSONException e) {
            // This override does not declare the checked JSONException, so it is rethrown
            // unchanged through sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original exception object propagates as-is; the
        // RuntimeException return type is never produced and only lets callers write throw
        // sneakyThrow(e).
        throw (T) thrown;
    }
}
