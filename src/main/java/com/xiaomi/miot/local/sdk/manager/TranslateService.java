/*
 * Turns spec-style requests (model, siid, piid, value) into device commands or converted values
 * that can run locally, using one LocalTranslateManager. Each public method fills a SpecProperty,
 * asks the manager to translate it under the fixed transaction id "121", and then maps the
 * returned status. A "no translation needed" status gives null from the build methods, or the
 * original value from getPropValue. A cloud status gives an empty JSON object, and any other
 * status gives the translated result. The modelMethods table, filled once in the constructor,
 * picks the read method name that buildGetPropRequest puts into read requests.
 */
package com.xiaomi.miot.local.sdk.manager;

import android.text.TextUtils;

import com.xiaomi.miot.localtranslatesrv.ITranslate.LocalTranslateManager;
import com.xiaomi.miot.localtranslatesrv.ITranslate.TranslateProcessor;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.ProfileProperty;
import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslateService {
    public enum Status {
        SUCCESS,
        FAILURE,
        NOT_SUPPORT
    }

    /**
     * Maps a device model to the RPC method name used for property reads; buildGetPropRequest
     * falls back to "get_prop" for any model not listed here.
     */
    public Map<String, String> modelMethods = new HashMap<>();
    public LocalTranslateManager translateManager;
    public static TranslateService instance;

    public TranslateService() {
        modelMethods.put("lumi.curtain.v1", "get_device_prop");
        modelMethods.put("lumi.vibration.aq1", "get_device_prop");
        modelMethods.put("lumi.curtain.aq1", "get_device_prop");
        modelMethods.put("lumi.curtain.aq2", "get_device_prop");
        modelMethods.put("lumi.curtain.aq3", "get_device_prop");
        modelMethods.put("lumi.airer.acn01", "get_device_prop");
        modelMethods.put("lumi.plug.mmeu01", "get_device_prop");
        modelMethods.put("lumi.curtain.hagl04", "get_device_prop");
        modelMethods.put("lumi.sensor_ht.v1", "get_prop_sensor_ht");

        modelMethods.put("lumi.weather.v1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_86plug.v1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_ln2.v1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_ln1.v1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_ln1.aq1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_ln2.aq1", "get_device_prop_exp");
        modelMethods.put("lumi.ctrl_86plug.aq1", "get_device_prop_exp");
        modelMethods.put("lumi.relay.c2acn01", "get_device_prop_exp");
        modelMethods.put("lumi.switch.b2nacn02", "get_device_prop_exp");
        modelMethods.put("lumi.switch.b1nacn02", "get_device_prop_exp");
        modelMethods.put("lumi.switch.n3acn3", "get_device_prop_exp");
        modelMethods.put("lumi.switch.l3acn3", "get_device_prop_exp");

        modelMethods.put("rockrobo.vacuum.v1", "get_status");
        modelMethods.put("roborock.vacuum.s5", "get_status");
        modelMethods.put("roborock.sweeper.s5v2", "get_status");
        modelMethods.put("roborock.vacuum.e2", "get_status");
        modelMethods.put("roborock.vacuum.c1", "get_status");

        // Building the manager also runs its device-factory initialization, so creating this
        // service does that work once.
        this.translateManager = new LocalTranslateManager();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized TranslateService getInstance() {
        if (instance == null)
            instance = new TranslateService();
        return instance;
    }

    /**
     * 读属性转换
     * @param model 设备型号
     * @param siid  spec  siid
     * @param piid  spec  piid
     * @param value 属性值
     * @return      value 属性值/转换后的属性值
     */
    public Object getPropValue(String model, int siid, int piid, Object value) {
        SpecProperty inSpec_2_profile = new SpecProperty();
        inSpec_2_profile.setModel(model);
        inSpec_2_profile.setSiid(siid);
        inSpec_2_profile.setPiid(piid);
        inSpec_2_profile.setValue(value);

        // This converts spec to profile using a "prop.siid.piid" key, for example "prop.2.1". A
        // null result means the manager's processor lookup threw, and then the input value is
        // returned unchanged.
        ProfileProperty outProfile = translateManager.encodeGetProp("121", inSpec_2_profile);

        // 在spec 协议下的读请求，判断方式如下：
        // （1）不需要转换，则直接使用原请求，走本地请求逻辑
        // （2）需要上云，则直接返回原值
        // （3）需要转换，则返回转换后的值
        if (outProfile != null) {
            // The caller's value is put back on the profile result before converting back, so
            // propProfileToSpec translates the device value rather than whatever encodeGetProp
            // left there.
            outProfile.setValue(value);
            SpecProperty inProfile_2_spec = translateManager.propProfileToSpec("121", outProfile);
            // 不需要转换/需要上云  【按照接口约定，result.code为TRANSLATE_RETURN_NOTNEEDTRANS、TRANSLATE_RETURN_CLOUD_CODE时，
            // 返回的状态不用判断，直接返回原值。】
            if (inProfile_2_spec.getStatus() == TranslateProcessor.TRANSLATE_RETURN_NOTNEEDTRANS || inProfile_2_spec.getStatus() == TranslateProcessor.TRANSLATE_RETURN_CLOUD_CODE) {
                // Both statuses mean the value needs no change here, whatever else the returned
                // property holds.
                return  value;
            }

            // 需要转换
            value = inProfile_2_spec.getValue();
        }
        // When outProfile was null this is still the caller's original value.
        return value;
    }


    /**
     * 执行action指令
     * @param model 设备型号
     * @param siid  spec  siid
     * @param piid  spec  piid
     * @param value params的值
     * @return json组装的结果值，可以直接用于doAction
     */
    public JSONObject invokeAction(String model, int siid, int piid, Object value) {
        SpecProperty inSpec_2_profile = new SpecProperty();
        inSpec_2_profile.setModel(model);
        inSpec_2_profile.setSiid(siid);
        inSpec_2_profile.setPiid(piid);
        inSpec_2_profile.setValue(value);

        // json结果初始化
        JSONObject jsonObject = null;
        try {
            // ACTION makes the manager look the request up under an "action." key, for example
            // siid 2 and piid 1 give "action.2.1".
            ProfileProperty outProfileProperty = translateManager.encodeRpcJson("121", inSpec_2_profile, TranslateProcessor.RPC_TYPE.ACTION);
            jsonObject = new JSONObject("{}");
            // A null result means the manager's lookup threw, and the caller gets an empty object,
            // the same as in the cloud case.
            if (outProfileProperty == null) return jsonObject;

            // 不需要转换
            if (outProfileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_NOTNEEDTRANS) {
                // Null, unlike the empty object, tells the caller to send the original request
                // through the local path unchanged.
                return null;
            }

            // 需要上云
            if (outProfileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_CLOUD_CODE) {
                return jsonObject;
            }

            // 需要转换
            String jsonOutrpc = outProfileProperty.getValue().toString();
            // An empty translated string gives the empty object instead of a parse error.
            if (TextUtils.isEmpty(jsonOutrpc)) return jsonObject;

            // The translated value's string form must be JSON object text; if parsing fails, the
            // catch returns the empty object.
            return new JSONObject(jsonOutrpc);
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject;
        }
    }

    /**
     * 构造读属性的json格式指令
     * @param model 设备型号
     * @param siid  spec  siid
     * @param piid  spec  piid
     * @return json组装的结果值，可以直接用于doAction
     */
    public JSONObject buildGetPropRequest(String model, int siid, int piid) {
        SpecProperty inSpec_2_profile = new SpecProperty();
        inSpec_2_profile.setModel(model);
        inSpec_2_profile.setSiid(siid);
        inSpec_2_profile.setPiid(piid);

        // json结果初始化
        JSONObject jsonObject = null;
        try {
            // Uses the same "prop.siid.piid" lookup as getPropValue, but only the property name of
            // the result is used.
            ProfileProperty outProfileProperty = translateManager.encodeGetProp("121", inSpec_2_profile);
            jsonObject = new JSONObject("{}");
            if (outProfileProperty == null) return jsonObject;

            // 不需要转换
            if (outProfileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_NOTNEEDTRANS) {
                return null;
            }

            // 需要上云
            if (outProfileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_CLOUD_CODE) {
                return jsonObject;
            }

            // 需要转换
            JSONObject json = new JSONObject();
            // The profile property name becomes the only element of "params".
            String propName = outProfileProperty.getName();
            // 按型号选择读属性方法，默认使用get_prop
            if (modelMethods.containsKey(model)) {
                // For example, model "lumi.weather.v1" with name n gives
                // {"method":"get_device_prop_exp","params":[n]}, while an unlisted model gives
                // "get_prop".
                json.put("method", modelMethods.get(model));
            } else {
                json.put("method", "get_prop");
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(propName);
            json.put("params", jsonArray);

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonObject;
        }
    }


    /**
     * 通过模板引擎扩展来构造一个指令
     */
    public JSONObject buildSetRequest(String model, int siid, int piid, Object value) {
        SpecProperty specProperty = new SpecProperty();
        specProperty.setModel(model);
        specProperty.setSiid(siid);
        specProperty.setPiid(piid);
        specProperty.setValue(value);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject("{}");
            // SET requests use the same "prop." key as reads, so one mapping serves both reading
            // and writing a property.
            ProfileProperty profileProperty = translateManager.encodeRpcJson("121", specProperty, TranslateProcessor.RPC_TYPE.SET);
            if (profileProperty == null) return jsonObject;

            // 不需要转换
            if (profileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_NOTNEEDTRANS) {
                return null;
            }

            // 需要上云
            if (profileProperty.getStatus() == TranslateProcessor.TRANSLATE_RETURN_CLOUD_CODE) {
                return jsonObject;
            }

            // 需要转换
            String result = profileProperty.getValue().toString();
            // An empty translated string gives the empty object rather than a parse failure.
            if (TextUtils.isEmpty(result)) return jsonObject;

            return new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only when a JSONException was caught, so the caller gets the empty object.
        return jsonObject;
    }
}
