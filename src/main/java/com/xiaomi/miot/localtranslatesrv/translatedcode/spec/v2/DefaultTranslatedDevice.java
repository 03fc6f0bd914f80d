package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.ITranslate.TranslateProcessor;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 默认翻译
 */
public class DefaultTranslatedDevice implements TranslateProcessor {

    /**
     * create a new spec property with SIID & PIID.
     * @param siid service instance ID
     * @param piid property instance ID
     * @return the new property
     */
    public SpecProperty createSpecProperty(int siid, int piid) {
        // Only the ids are set here. Value, model and did stay unset until the caller fills them.
        SpecProperty specProperty = new SpecProperty();
        specProperty.setSiid(siid);
        specProperty.setPiid(piid);
        return specProperty;
    }
    /**
     * encode spec protocol property to json format rpc (set/action)
     * @param funcName function name
     * @param prop SIID/PIID
     * @return miiot spec json format parameter
     */
    @Override
    public ProfileProperty encodeRpcJson(String funcName, SpecProperty prop, RPC_TYPE rpcType) {
        // Every path returns a ProfileProperty. Failures are reported through the status code,
        // never thrown.
        ProfileProperty profileProperty = new ProfileProperty();
        try {
            JSONObject json = new JSONObject();
            switch (rpcType) {
                case SET:
                    fillSetPropertyData(prop.getSiid(), prop.getPiid(), prop.getValue(), json);
                    break;
                case ACTION:
                    // An action value must be text that parses as a JSON array of arguments, e.g.
                    // "[1,\"a\"]" becomes [1, "a"]. A null value or non-array text falls into the
                    // generic catch.
                    JSONArray jsonArray = new JSONArray(prop.getValue().toString());
                    fillExecuteActionData(prop.getSiid(), prop.getPiid(), toList(jsonArray), json);
                    break;
                // Other rpc types leave the JSON empty and set no status.
                default:
                    break;
            }
            profileProperty.setValue(json);
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        } catch (IotException e) {
            profileProperty.setStatus(e.getCode());
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setValue(prop.getValue());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        } catch (Exception e) {
            profileProperty.setStatus(IotException.PROPERTY_INVALID_VALUE.getCode());
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setValue(prop.getValue());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        }
        return profileProperty;
    }
    /**
     * custom check action error code
     * @param funcName function name
     * @param prop SIID/PIID
     * @return action execution status
     */
    public ProfileProperty checkActionErrorCode(String funcName, SpecProperty prop) {
        ProfileProperty profileProperty = new ProfileProperty();
        try {
            // The value must be an Integer, or the cast throws and the result carries
            // PROPERTY_INVALID_VALUE. The stored value is the boolean verdict, not the code.
            profileProperty.setValue(checkActionErrorCode(prop.getSiid(), prop.getPiid(), (int) prop.getValue()));
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        } catch (Exception e) {
            profileProperty.setStatus(IotException.PROPERTY_INVALID_VALUE.getCode());
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setValue(prop.getValue());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        }
        return profileProperty;
    }
    /**
     * encode spec parameter to json
     * @param siid service instance ID
     * @param piid property instance ID
     * @return json parameter
     * @throws IotException translate exception error code
     */
    public String encodeSubscribePropertyParam(int siid, int piid) throws IotException {
        // By default a subscription uses the same device name as a get.
        return encodeGetPropertyParam(siid, piid);
    }
    /**
     * decode json event to spec property(subscribe)
     * @param method event name
     * @param params event parameter
     * @return spec property
     * @throws IotException translate exception error code
     */
    public SpecProperty decodeEventChangedInternal(String method, Object params) throws IotException {
        // By default params are ignored and decoding goes by the event name alone.
        return decodeEventChangedInternal(method);
    }
    /**
     * decode event parameter to spec property
     * @param method event name
     * @return spec property
     * @throws IotException translate exception error code
     */
    public SpecProperty decodeEventChangedInternal(String method) throws IotException {
        // This default throws NOT_IMPLEMENTED, so unmapped events surface as a status code.
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * miiot format event to spec property
     * @param funcName function name
     * @param property profile format event
     * @return spec property
     */
    @Override
    public SpecProperty eventProfileToSpec(String funcName, ProfileProperty property) {
        SpecProperty specProperty;
        try {
            // Only IotException is caught here. Other runtime exceptions from a subclass reach the
            // caller.
            specProperty = decodeEventChangedInternal(property.getName(), property.getValue());
            specProperty.setModel(property.getModel());
            // A null value is replaced by the empty string.
            specProperty.setValue(specProperty.getValue() == null ? "" : specProperty.getValue());
            specProperty.setDid(property.getDid());
        } catch (IotException e) {
            specProperty = new SpecProperty();
            specProperty.setStatus(e.getCode());
            specProperty.setModel(property.getModel());
            specProperty.setValue(property.getValue());
            specProperty.setDid(property.getDid());
        }
        return specProperty;
    }
    /**
     * spec json event parameter to miiot format property(subscribe)
     * @param funcName function name
     * @param property SIID/PIID
     * @return profile format property
     */
    @Override
    public ProfileProperty eventSpecToProfile(String funcName, SpecProperty property) {
        ProfileProperty profileProperty = new ProfileProperty();
        try {
            // A subscription request carries no value, only the device-side name.
            profileProperty.setValue("");
            profileProperty.setName(fillSubscriptionEventParam(property.getSiid(), property.getPiid()));
            profileProperty.setModel(property.getModel());
            profileProperty.setSiid(property.getSiid());
            profileProperty.setPiid(property.getPiid());
            profileProperty.setDid(property.getDid());
        } catch (IotException e) {
            profileProperty.setStatus(e.getCode());
            profileProperty.setName("");
            profileProperty.setModel(property.getModel());
            profileProperty.setValue(property.getValue());
            profileProperty.setSiid(property.getSiid());
            profileProperty.setPiid(property.getPiid());
            profileProperty.setDid(property.getDid());
        }
        return profileProperty;
    }
    /**
     * event parameter name(subscribe)
     * @param siid service instance ID
     * @param piid property instance ID
     * @return miiot profile format parameter
     * @throws IotException translate exception error code
     */
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * custom check action error code
     * @param siid service instance ID
     * @param piid property instance ID
     * @param errCode the return error code
     */
    public boolean checkActionErrorCode(int siid, int piid, int errCode) {
        // By default 0 means success and any other code means failure.
        return errCode == 0;
    }
    /**
     * fill execute action json data
     * @param siid service instance ID
     * @param piid property instance ID
     * @param arguments action arguments
     * @param json fill in json data
     * @throws IotException translate exception error code
     */
    public void fillExecuteActionData(int siid, int piid, List<Object> arguments, JSONObject json) throws IotException, JSONException {
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * get property
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value value
     * @return translated value
     * @throws IotException translate exception error code
     */
    public Object decodeGetPropertyValue(int siid, int piid, Object value) throws IotException {
        // Ids that a subclass does not map pass through with the device value as is.
        return value;
    }
    /**
     * set property json data
     * @param siid service instance ID
     * @param piid property instance ID
     * @param value property value
     * @param json fill in json data
     * @throws IotException translate exception error code
     */
    public void fillSetPropertyData(int siid, int piid, Object value, JSONObject json) throws IotException, JSONException {
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * json value parameter to spec property(set/get)
     * @param method profile event name
     * @param params profile event parameters
     * @return instance-ID with value
     * @throws IotException translate exception error code
     */
    public SpecProperty decodePropertyChangedInternal(String method, Object params) throws IotException {
        return decodePropertyChangedInternal(method);
    }
    /**
     * json value parameter to spec property(set/get)
     * @param method profile event name
     * @return instance-ID with value
     * @throws IotException translate exception error code
     */
    public SpecProperty decodePropertyChangedInternal(String method) throws IotException {
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * spec get property's property parameter to json(get)
     * @param siid service instance ID
     * @param piid property instance ID
     * @return json parameter
     * @throws IotException translate exception error code
     */
    public String encodeGetPropertyParam(int siid, int piid) throws IotException {
        // Subclasses must map every readable id. Anything left throws NOT_IMPLEMENTED, which
        // callers turn into a status.
        throw IotException.NOT_IMPLEMENTED;
    }
    /**
     * encode property(get/set)
     * @param funcName function name
     * @param prop SIID/PIID
     * @return miiot format json parameter
     */
    @Override
    public ProfileProperty encodeGetProp(String funcName, SpecProperty prop) {
        ProfileProperty profileProperty = new ProfileProperty();
        try {
            // A get request has no value, so decoding runs only when one is present. Because
            // decoding runs before the name lookup, a decode failure skips the lookup and its
            // status is reported.
            if (prop.getValue() != null) {
                profileProperty.setValue(decodeGetPropertyValue(prop.getSiid(), prop.getPiid(), prop.getValue()));
            }
            profileProperty.setName(encodeGetPropertyParam(prop.getSiid(), prop.getPiid()));
            profileProperty.setModel(prop.getModel());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        } catch (IotException e) {
            profileProperty.setStatus(e.getCode());
            profileProperty.setName("");
            profileProperty.setModel(prop.getModel());
            profileProperty.setValue(prop.getValue());
            profileProperty.setSiid(prop.getSiid());
            profileProperty.setPiid(prop.getPiid());
            profileProperty.setDid(prop.getDid());
        }
        return profileProperty;
    }
    /**
     * json value param to spec format
     * @param funcName function name
     * @param property json value parameter
     * @return SIID/PIID
     */
    @Override
    public SpecProperty propProfileToSpec(String funcName, ProfileProperty property) {
        return profileToSpec(funcName, property);
    }
    /**
     * spec json value parameter to miiot value parameter
     * @param funcName function name
     * @param prop SIID/PIID
     * @return json value parameters
     */
    @Override
    public ProfileProperty propSpecToProfile(String funcName, SpecProperty prop) {
        return specToProfile(funcName, prop);
    }
    /**
     * json value param to spec format
     * @param funcName function name
     * @param property json value parameter
     * @return SIID/PIID
     */
    public SpecProperty profileToSpec(String funcName, ProfileProperty property) {
        SpecProperty specProperty;
        try {
            // The ids must come from the event name first, because the value decode below needs
            // them. An unknown name throws NOT_IMPLEMENTED.
            specProperty = decodePropertyChangedInternal(property.getName(), property.getValue());
            if (property.getValue() != null) {
                specProperty.setValue(decodeGetPropertyValue(specProperty.getSiid(), specProperty.getPiid(), property.getValue()));
            }
            specProperty.setModel(property.getModel());
            specProperty.setDid(property.getDid());
        } catch (IotException e) {
            // On failure the returned property has no siid or piid, only the status, model, raw
            // value and did.
            specProperty = new SpecProperty();
            specProperty.setStatus(e.getCode());
            specProperty.setModel(property.getModel());
            specProperty.setValue(property.getValue());
            specProperty.setDid(property.getDid());
        }
        return specProperty;
    }
    /**
     * spec json value parameter to miiot value parameter
     * @param funcName function name
     * @param property SIID/PIID
     * @return json value parameters
     */
    public ProfileProperty specToProfile(String funcName, SpecProperty property) {
        ProfileProperty profileProperty = new ProfileProperty();
        try {
            // The value goes through the same decoding as a get reply.
            if (property.getValue() != null) {
                profileProperty.setValue(decodeGetPropertyValue(property.getSiid(), property.getPiid(), property.getValue()));
            }
            profileProperty.setName(encodeSubscribePropertyParam(property.getSiid(), property.getPiid()));
            profileProperty.setModel(property.getModel());
            profileProperty.setSiid(property.getSiid());
            profileProperty.setPiid(property.getPiid());
            profileProperty.setDid(property.getDid());
        } catch (IotException e) {
            profileProperty.setStatus(e.getCode());
            profileProperty.setName("");
            profileProperty.setModel(property.getModel());
            profileProperty.setValue(property.getValue());
            profileProperty.setSiid(property.getSiid());
            profileProperty.setPiid(property.getPiid());
            profileProperty.setDid(property.getDid());
        }
        return profileProperty;
    }
    /**
     * JSONArray to List
     * @param array jsonArray
     * @return jsonArray to List
     */
    public List<Object> toList(JSONArray array) {
        // The list is pre-sized to the array length and keeps element order.
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // JSONObject.NULL becomes Java null, so callers see a plain null instead of the
            // org.json marker.
            if (value == null || JSONObject.NULL.equals(value)) {
                list.add(null);
            } else if (value instanceof JSONArray) {
                // Nested arrays are converted recursively. Objects become Maps via toMap.
                list.add(toList((JSONArray) value));
            } else if (value instanceof JSONObject) {
                list.add(toMap((JSONObject) value));
            } else {
                list.add(value);
            }
        }
        return list;
    }

    /**
     * JSONObject to Map, values converted as in toList
     */
    public Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = object.opt(key);
            map.put(key, value instanceof JSONArray ? toList((JSONArray) value)
                    : value instanceof JSONObject ? toMap((JSONObject) value) : JSONObject.NULL.equals(value) ? null : value);
        }
        return map;
    }
}
