/*
 * Translates the scale's "weight" event into one value list for spec property siid 2, piid 1,
 * which is the same pair that fillSubscriptionEventParam subscribes under that event name. The
 * first element of the event array is copied as is. When the second element is a JSON string, its
 * summary figures are rounded, reordered and appended. Other event types and non-array payloads go
 * to the superclass, and any failure inside the decoder is rethrown unchanged through sneakyThrow.
 */
package com.xiaomi.miot.localtranslatesrv.translatedcode.spec.v2;

import com.xiaomi.miot.localtranslatesrv.translatedcode.core.SpecProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class HmpaceScalesMibfs extends DefaultTranslatedDevice {
    @Override
    public SpecProperty decodeEventChangedInternal(String type, Object eventData) throws IotException {
        try {
            if ("weight".equals(type) && (eventData instanceof JSONArray)) {
                // Index 0 is passed through without conversion; on an empty array, get(0) throws
                // JSONException, which the catch rethrows.
                List<Object> data = new ArrayList<>();
                JSONArray jsonData = (JSONArray) eventData;
                data.add(jsonData.get(0));
                Object dStatusTemp = jsonData.get(1);
                // When the second element is not a String, the value holds only the first element,
                // so consumers must handle both a one-item list and an eleven-item list.
                if (dStatusTemp instanceof String) {
                    JSONObject dStatusJo = new JSONObject((String) dStatusTemp);
                    String generatedTime = ValueFormat.toString(dStatusJo.get("generatedTime"));
                    int weightType = dStatusJo.getInt("weightType");
                    // getDouble and getInt throw JSONException when a key is missing. All ten
                    // summary keys, height and impedance included, must be present or the whole
                    // event fails.
                    JSONObject summary = dStatusJo.getJSONObject("summary");
                    float weight = (float) summary.getDouble("weight");
                    float height = (float) summary.getDouble("height");
                    float bmi = (float) summary.getDouble("bmi");
                    float fatRate = (float) summary.getDouble("fatRate");
                    float bodyWaterRate = (float) summary.getDouble("bodyWaterRate");
                    float boneMass = (float) summary.getDouble("boneMass");
                    float metabolism = (float) summary.getDouble("metabolism");
                    float muscleRate = (float) summary.getDouble("muscleRate");
                    float visceralFat = (float) summary.getDouble("visceralFat");
                    float impedance = (float) summary.getDouble("impedance");
                    // The output order is weight, bmi, metabolism, muscle, fat, body water, bone
                    // mass, visceral fat, weight type and time; only weight stays a one-decimal
                    // string.
                    data.add(String.format("%.1f", ValueFormat.toFloat(weight)));
                    data.add(ValueFormat.toInteger(bmi));
                    // Metabolism is rounded to one decimal by formatting and parsing back, e.g.
                    // 1523.46 becomes "1523.5" and then 1523.5. Locale.ROOT keeps the decimal
                    // point a dot so the parse can read it.
                    data.add(ValueFormat.toFloat(String.format(Locale.ROOT, "%.1f", ValueFormat.toFloat(metabolism))));
                    data.add(ValueFormat.toInteger(muscleRate));
                    data.add(ValueFormat.toInteger(fatRate));
                    data.add(ValueFormat.toInteger(bodyWaterRate));
                    data.add(ValueFormat.toInteger(boneMass));
                    data.add(ValueFormat.toInteger(visceralFat));
                    // The device's weight type is shifted up by one, so 0 is sent as 1.
                    data.add(weightType + 1);
                    data.add(generatedTime);
                }
                SpecProperty change = createSpecProperty(2, 1);
                change.setValue(data);
                return change;
            }
            return super.decodeEventChangedInternal(type, eventData);
        } catch (Throwable throwable) {
            // The catch also covers JSON errors, so a missing key reaches the caller as the
            // original exception, not wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public String fillSubscriptionEventParam(int siid, int piid) throws IotException {
        // Subscribes siid 2, piid 1 under "weight", the event name that decodeEventChangedInternal
        // matches.
        if (siid == 2 && piid == 1) {
            return "weight";
        }
        return super.fillSubscriptionEventParam(siid, piid);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
