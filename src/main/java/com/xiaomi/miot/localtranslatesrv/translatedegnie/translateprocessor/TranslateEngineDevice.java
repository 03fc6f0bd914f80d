/*
 * Translates device properties between spec form, addressed by siid and piid, and profile form,
 * addressed by a name, by building an InputTranslateSource and passing it to a shared
 * TranslateEngineHandler. Spec-to-profile calls build keys such as "prop.2.1" with srcType 0 and
 * targetType 1. They take the property name from the second dot segment of the returned target
 * key. For set and action requests they also wrap the translated value in a {"method", "params"}
 * JSON string. Profile-to-spec calls build keys such as "prop.power" with srcType 1 and targetType
 * 0, and parse siid and piid back out of the returned key. Checked exceptions are rethrown
 * unchecked through sneakyThrow, except in the prop and event spec-to-profile entry points, which
 * print a message and return null.
 */
package com.xiaomi.miot.localtranslatesrv.translatedegnie.translateprocessor;

import com.xiaomi.miot.localtranslatesrv.ITranslate.TranslateProcessor;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.IotException;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.InputTranslateSource;
import com.xiaomi.miot.localtranslatesrv.translatedegnie.translateAdapter.valueadaptor.OutputTranslateTarget;

import org.json.JSONArray;
import org.json.JSONObject;

public class TranslateEngineDevice implements TranslateProcessor {

    /**
     * Static, so every instance of this class shares one handler, and through it one executor.
     */
    private static TranslateEngineHandler translateEngineHandler = new TranslateEngineHandler();
    /**
     * These prefixes end with a dot and are used by the spec-to-profile paths; the profile-to-spec
     * paths pass "prop" or "event" without a dot and add it themselves.
     */
    private final String SpecPropPrefix = "prop.";
    private final String SpecEventPrefix = "event.";
    private final String SpecActionPrefix = "action.";


    /**
     * Builds the profile form of an action call: the key "action.<siid>.<piid>" is translated, and
     * the result is wrapped as JSON whose method is the mapping's additional method, or else the
     * translated name.
     */
    private ProfileProperty encodeActionRpcJson(String method, SpecProperty specProperty) {
        ProfileProperty profileProperty = new ProfileProperty();
        String specKey = SpecActionPrefix + specProperty.getSiid() + "." + specProperty.getPiid();
        // Set the data to inputTranslateSource
        InputTranslateSource inputTranslateSource = new InputTranslateSource();
        // The spec side is sent as type 0 and the profile side as type 1, mirrored in
        // profileToSpec; srcId is the spec type looked up by model, which is null if that lookup
        // failed.
        inputTranslateSource.setSrcType(0);
        inputTranslateSource.setSrcKey(specKey);
        inputTranslateSource.setSrcId(translateEngineHandler.getSpecTypeByModel(specProperty.getModel()));
        inputTranslateSource.setTargetType(1);
        // A null value, or one whose string form is empty, leaves srcValue unset, so the
        // translator gets no value rather than an empty one.
        if (specProperty.getValue() != null && String.valueOf(specProperty.getValue()).length() > 0) {
            inputTranslateSource.setSrcValue(specProperty.getValue());
        }

        OutputTranslateTarget outputTranslateTarget = null;
        try {
            // Translate prints and swallows executor failures itself and returns the target as the
            // executor left it, so a failed mapping usually arrives here as a result rather than
            // as an exception.
            outputTranslateTarget = translateEngineHandler.Translate(method, inputTranslateSource);
        } catch (Exception e) {
            System.out.println("TranslateSwitcher failed for encodeParams ! ");
            throw sneakyThrow(e);
        }

        // Deal the outputTranslateTarget data
        String[] targetKeyArr = String.valueOf(outputTranslateTarget.getTargetKey()).split("\\.");
        // E.g. the target key "prop.power" splits to ["prop","power"] and gives the name "power";
        // a null key becomes the string "null", which has one segment, so name is null. Segments
        // after the second are ignored.
        final String name = targetKeyArr.length >= 2 ? targetKeyArr[1] : null;
        profileProperty.setName(name);
        profileProperty.setModel(specProperty.getModel());
        profileProperty.setStatus(0);
        profileProperty.setSiid(specProperty.getSiid());
        profileProperty.setPiid(specProperty.getPiid());
        profileProperty.setValue(outputTranslateTarget.getTargetValue());
        String additionalMethod = outputTranslateTarget.getAdditionalMethod();
        // Unlike the set path, which falls back to "set_prop", an action with no additional method
        // uses the translated name as the RPC method.
        if (additionalMethod == null || additionalMethod.isEmpty()) {
            additionalMethod = name;
        }
        // E.g. method "power" and value 1 give {"method":"power","params":"1"}; a scalar is sent
        // as a string param, an array as a JSON array.
        String RpcJson = warpSpecToProfileValue(additionalMethod, profileProperty.getValue());

        // Package the RPC json into the profileProperty
        if (RpcJson != null && RpcJson.length() > 0){
            profileProperty.setValue(RpcJson);
        }
        return profileProperty;
    }

    /**
     * Same flow as encodeActionRpcJson, but with the "prop." key and "set_prop" as the default
     * method.
     */
    private ProfileProperty encodeSetRpcJson(String method, SpecProperty specProperty) {
        ProfileProperty profileProperty = new ProfileProperty();
        String specKey = SpecPropPrefix + specProperty.getSiid() + "." + specProperty.getPiid();

        // Set the data to inputTranslateSource
        InputTranslateSource inputTranslateSource = new InputTranslateSource();
        inputTranslateSource.setSrcType(0);
        inputTranslateSource.setSrcId(translateEngineHandler.getSpecTypeByModel(specProperty.getModel()));
        inputTranslateSource.setSrcKey(specKey);
        inputTranslateSource.setTargetType(1);
        if (specProperty.getValue() != null && String.valueOf(specProperty.getValue()).length() > 0) {
            inputTranslateSource.setSrcValue(specProperty.getValue());
        }

        OutputTranslateTarget outputTranslateTarget = null;
        try {
            outputTranslateTarget = translateEngineHandler.Translate(method, inputTranslateSource);
        } catch (Exception e) {
            System.out.println("TranslateSwitcher failed for encodeParams ! ");
            throw sneakyThrow(e);
        }

        // Deal the outputTranslateTarget data
        String[] targetKeyArr = String.valueOf(outputTranslateTarget.getTargetKey()).split("\\.");
        final String name = targetKeyArr.length >= 2 ? targetKeyArr[1] : null;
        profileProperty.setName(name);
        profileProperty.setModel(specProperty.getModel());
        profileProperty.setStatus(0);
        profileProperty.setSiid(specProperty.getSiid());
        profileProperty.setPiid(specProperty.getPiid());
        profileProperty.setValue(outputTranslateTarget.getTargetValue());
        String additionalMethod = outputTranslateTarget.getAdditionalMethod();
        if (additionalMethod == null || additionalMethod.length() <= 0) {
            additionalMethod = "set_prop";
        }
        String RpcJson = warpSpecToProfileValue(additionalMethod, profileProperty.getValue());

        // Package the RPC json into the profileProperty
        if (RpcJson != null && RpcJson.length() > 0){
            profileProperty.setValue(RpcJson);
        }

        return profileProperty;
    }

    /**
     * Used for get, property and event reports: it translates "<prefix><siid>.<piid>" and stores
     * the value itself, not an RPC JSON wrapper.
     */
    private ProfileProperty encodeSubscribePropertyParam(String method, String prefixKey, SpecProperty specProperty) {
        try {
            ProfileProperty profileProperty = new ProfileProperty();
            String specKey = prefixKey + specProperty.getSiid() + "." + specProperty.getPiid();

            // Set the data to inputTranslateSource
            InputTranslateSource inputTranslateSource = new InputTranslateSource();
            inputTranslateSource.setSrcType(0);
            inputTranslateSource.setSrcId(translateEngineHandler.getSpecTypeByModel(specProperty.getModel()));
            inputTranslateSource.setSrcKey(specKey);
            inputTranslateSource.setTargetType(1);
            if (specProperty.getValue() != null && String.valueOf(specProperty.getValue()).length() > 0) {
                inputTranslateSource.setSrcValue(specProperty.getValue());
            }

            OutputTranslateTarget outputTranslateTarget = null;
            try {
                outputTranslateTarget = translateEngineHandler.Translate(method, inputTranslateSource);
            } catch (Exception e) {
                System.out.println("TranslateSwitcher failed for encodeParams ! ");
                throw sneakyThrow(e);
            }

            // Deal the outputTranslateTarget data
            String[] targetKeyArr = String.valueOf(outputTranslateTarget.getTargetKey()).split("\\.");
            final String name = targetKeyArr.length >= 2 ? targetKeyArr[1] : null;
            profileProperty.setName(name);
            profileProperty.setModel(specProperty.getModel());
            profileProperty.setStatus(0);
            profileProperty.setSiid(specProperty.getSiid());
            profileProperty.setPiid(specProperty.getPiid());

            // A null translated value becomes the empty string, an array becomes a JSONArray, and
            // anything else becomes its String.valueOf form, so value is never null here.
            if (outputTranslateTarget.getTargetValue() == null) {
                profileProperty.setValue("");
            } else if (outputTranslateTarget.getTargetValue().getClass().isArray()) {
                profileProperty.setValue(new JSONArray(outputTranslateTarget.getTargetValue()));
            } else {
                profileProperty.setValue(String.valueOf(outputTranslateTarget.getTargetValue()));
            }
            return profileProperty;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Parses a key such as "prop.2.1" into {2, 1}, which profileToSpec reads as {siid, piid}. A
     * key with fewer than three segments throws, and a non-numeric segment throws
     * NumberFormatException from parseInt.
     */
    private int[] getPiidSiidFromKey(String key) throws Exception {
        int[] mapArr;
        String[] keyArr = key.split("\\.");
        if (keyArr.length >= 3) {
            mapArr = new int[] {Integer.parseInt(keyArr[1], 10), Integer.parseInt(keyArr[2], 10)};
        } else {
            throw new Exception("Key error " + key);
        }
        return mapArr;
    }

    /**
     * Reverse path: the profile name is translated to a spec key, and siid and piid are parsed out
     * of that key.
     */
    private SpecProperty profileToSpec(String method,String prefixKey, ProfileProperty profileProperty) {
        SpecProperty specProperty = new SpecProperty();
        final Object profileValue = profileProperty.getValue();

        String targetKey = null;
        // The target key hint, e.g. "prop.2.1", is set only when both ids are nonzero; if either
        // is zero it stays null.
        if (profileProperty.getSiid() != 0 && profileProperty.getPiid() != 0) {
            targetKey = prefixKey + "." + profileProperty.getSiid() + "." + profileProperty.getPiid();
        }
        // Get the source key, since the profile key equal to profileProperty name, use that name
        final String srcKey = prefixKey + "." + profileProperty.getName();

        // Set the inputTranslateSource data
        InputTranslateSource inputTranslateSource = new InputTranslateSource();
        inputTranslateSource.setSrcKey(srcKey);
        // Profile side (1) to spec side (0); srcId here is the model itself, whereas the
        // spec-to-profile paths send the spec type looked up from the model.
        inputTranslateSource.setSrcType(1);
        inputTranslateSource.setSrcId(profileProperty.getModel());
        inputTranslateSource.setTargetType(0);
        inputTranslateSource.setTargetKey(targetKey);
        inputTranslateSource.setSrcValue(profileValue);

        // Translate profile to spec
        OutputTranslateTarget outputTranslateTarget = null;
        try {
            outputTranslateTarget = translateEngineHandler.Translate(method, inputTranslateSource);
        } catch (Exception e) {
            System.out.println("TranslateSwitcher failed for prop ! ");
            throw sneakyThrow(e);
        }

        // Get the targetvalue and targetkey
        String specValue = null;
        // specValue stays null when no value was translated, and is otherwise the string form,
        // e.g. 1 becomes "1".
        Object targetValue = outputTranslateTarget.getTargetValue();
        if (targetValue != null) {
            specValue = String.valueOf(targetValue);
        }
        String translatedKey = outputTranslateTarget.getTargetKey();
        // With no translated key, only siid and piid are copied from the profile; model, did,
        // status and value stay unset on the result.
        if (translatedKey == null) {
            specProperty.setSiid(profileProperty.getSiid());
            specProperty.setPiid(profileProperty.getPiid());
        } else {
            int[] piidAndSiid = null;
            try {
                piidAndSiid = getPiidSiidFromKey(translatedKey);
            } catch (Exception e) {
                System.out.println("Get siid piid from key error ! ");
                throw sneakyThrow(e);
            }
            specProperty.setSiid(piidAndSiid[0]);
            specProperty.setPiid(piidAndSiid[1]);
            specProperty.setStatus(0);
            specProperty.setModel(profileProperty.getModel());
            specProperty.setValue(specValue);
            specProperty.setDid(profileProperty.getDid());
        }
        return specProperty;
    }

    // Tool method, warp the spec
    private String warpSpecToProfileValue(String method, Object value) {
        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            // An array becomes a JSONArray of its elements, and null becomes an empty JSONArray,
            // so params is always present.
            if (value != null && value.getClass().isArray()) {
                jsonObject.put("method", method).put("params", new JSONArray(value));
            } else {
                jsonObject.put("method", method).put("params", value == null ? new JSONArray() : String.valueOf(value));
            }
            json = jsonObject.toString();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
        return json;
    }

    /**
     * Any Exception from the translation is printed and turned into a null return, so callers must
     * check for null; encodeGetProp shares this behavior.
     */
    @Override
    public ProfileProperty propSpecToProfile(String method, SpecProperty specProperty) {
        try {
            ProfileProperty profileProperty = encodeSubscribePropertyParam(method, SpecPropPrefix, specProperty);
            return profileProperty;
        } catch (Exception e) {
            System.out.println("spec To profile failed, prop ! ");
        }
        return null;
    }

    /**
     * There is no catch here, so translation and key-parsing failures reach the caller as
     * unchecked throws.
     */
    @Override
    public SpecProperty propProfileToSpec(String method, ProfileProperty profileProperty) {
        SpecProperty specProperty = profileToSpec(method, "prop", profileProperty);
        return specProperty;
    }

    /**
     * Same as propSpecToProfile, with the "event." prefix.
     */
    @Override
    public ProfileProperty eventSpecToProfile(String method, SpecProperty specProperty) {
        try {
            ProfileProperty profileProperty = encodeSubscribePropertyParam(method, SpecEventPrefix, specProperty);
            return profileProperty;
        } catch (Exception e) {
            System.out.println("spec To profile failed, event ! ");
        }
        return null;
    }

    /**
     * Same as propProfileToSpec, with "event" as the key prefix.
     */
    @Override
    public SpecProperty eventProfileToSpec(String method, ProfileProperty profileProperty) {
        SpecProperty specProperty = profileToSpec(method, "event", profileProperty);
        return specProperty;
    }

    /**
     * Dispatches on rpcType: SET and ACTION build RPC JSON, and any other type returns null;
     * failures are rethrown unchecked.
     */
    @Override
    public ProfileProperty encodeRpcJson(String method, SpecProperty specProperty, RPC_TYPE rpcType) {
        ProfileProperty profileProperty = null;
        try {
            switch (rpcType) {
                case SET:
                    profileProperty = encodeSetRpcJson(method, specProperty);
                    break;
                case ACTION:
                    profileProperty = encodeActionRpcJson(method, specProperty);
                    break;
                default:
            }
            return profileProperty;
        } catch (Exception e) {
            IotException.PROPERTY_INVALID_VALUE.getCode();
            throw sneakyThrow(e);
        }
    }

    /**
     * A get request is translated like a property report, with the "prop." prefix and a plain
     * value rather than RPC JSON, and returns null on failure.
     */
    @Override
    public ProfileProperty encodeGetProp(String method, SpecProperty specProperty) {
        return propSpecToProfile(method, specProperty);
    }

    /**
     * Returns the static handler, the same one used by every instance.
     */
    public TranslateEngineHandler getTranslateEngineHandler() {
        return translateEngineHandler;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased at run time, and T is inferred as RuntimeException at
        // each call, so checked exceptions leave without a throws clause; the return type lets
        // callers write throw sneakyThrow(e) to end the flow.
        throw (T) thrown;
    }
}
