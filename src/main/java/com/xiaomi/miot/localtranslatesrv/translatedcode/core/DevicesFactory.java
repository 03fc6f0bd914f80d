/*
 * Keeps one process-wide registry from device model strings to translator objects that extend
 * DefaultTranslatedDevice. init() reads a JSON classpath resource whose keys are models and whose
 * values are class names, loads each class by reflection and stores one instance per model, so
 * every later lookup for a model returns that same shared instance. Lookups only see what init()
 * has stored: before it runs the map is empty and getDevice returns null.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.core;

import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.DefaultTranslatedDevice;
import com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2.IotException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicesFactory {
    private final static String TAG = DevicesFactory.class.getSimpleName();
    private final Map<String, DefaultTranslatedDevice> devices = new HashMap<>();

    public static class Holder {
        /**
         * The instance is built when Holder is first loaded, which the JVM does on the first get()
         * call, so creation is lazy and needs no explicit locking.
         */
        private final static DevicesFactory INSTANCE = new DevicesFactory();

        private Holder() {
        }
    }

    /**
     * Loads the named class, calls its no-argument constructor and accepts the result only if it
     * is a DefaultTranslatedDevice; a missing class, a failed construction or a wrong type each
     * surfaces as DEVICE_NOT_FOUND.
     */
    private DefaultTranslatedDevice createDeviceInstance(String deviceClazz) throws IotException {
        Object device;
        final Class<?> clazz;
        try {
            clazz = Class.forName(deviceClazz);
            device = clazz;
        } catch (ClassNotFoundException e) {
            throw IotException.DEVICE_NOT_FOUND.detail(TAG, e, "cannot find class {0}", deviceClazz);
        }

        try {
            device = clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw IotException.DEVICE_NOT_FOUND.detail(TAG, e, "cannot initiate device class {0} ",
                    clazz.getName());
        }

        if (!(device instanceof DefaultTranslatedDevice)) {
            throw IotException.DEVICE_NOT_FOUND.detail(TAG, "class {0} is not a miot device", device.getClass());
        }
        return (DefaultTranslatedDevice) device;
    }

    public static DevicesFactory get() {
        return DevicesFactory.Holder.INSTANCE;
    }

    private JSONObject model2clazz(String jsonFilePath) throws IOException, JSONException {
        try (final InputStream inputStream = this.getClass().getResourceAsStream(jsonFilePath)) {
            final String model2ClazzJson = IOUtils.toString(inputStream, Charset.defaultCharset());
            return new JSONObject(model2ClazzJson);
        }
    }

    public DefaultTranslatedDevice getDevice(String model) {
        return devices.get(model);
    }

    /**
     * 获取被转译的模型
     *
     * @return 被转译的模型
     */
    public List<String> getTranslateModels() {
        final List<String> modelList = new ArrayList<>();
        // Only the keys are collected, in HashMap iteration order, which is not the order of the
        // JSON file.
        devices.forEach((model, clazz) -> modelList.add(model));
        return modelList;
    }

    public DefaultTranslatedDevice getTranslateOrMiotSpecDevice(String model) {
        // Falls back to the entry stored under "miot.spec.device"; if neither key is present the
        // result is null.
        return devices.getOrDefault(model, devices.get("miot.spec.device"));
    }

    public void init() throws IOException, IotException, JSONException {
        init(model2clazz("/model2class-v2.json"));
    }

    private DevicesFactory() {
    }

    private void init(JSONObject model2ClazzJson) throws IotException, JSONException {
        // Each value is turned into a class name with String.valueOf; if one class fails, the
        // exception ends the loop and the entries stored before it stay in the map.
        for (String modelKey : model2ClazzJson.keySet()) {
            final DefaultTranslatedDevice miotDevice = createDeviceInstance(String.valueOf(model2ClazzJson.get(modelKey)));
            devices.put(modelKey, miotDevice);
        }
    }
}
