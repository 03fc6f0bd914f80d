package result;

import com.xiaomi.miot.local.sdk.manager.TranslateService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns LAN replies ({"code","message","result":[...],"id"}) into the cloud's property form
 * {"properties":[{"pid","value","status"}]}.
 */
public class PropertyResult {

    // reply of a translated rpc: its first result is the device value, converted back to spec
    public static String parseTranslated(String result, String model, String did, int siid, int piid) {
        try {
            JSONObject json = new JSONObject(result);
            JSONArray values = json.optJSONArray("result");
            if (json.optInt("code") != 0 || values == null || values.length() == 0) return result;
            JSONObject property = new JSONObject().put("did", did).put("siid", siid).put("piid", piid).put("code", 0)
                    .put("value", TranslateService.getInstance().getPropValue(model, siid, piid, values.get(0)));
            return json.put("result", new JSONArray().put(property)).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    public static String withPid(String result, String pid) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject property = new JSONObject().put("pid", pid);
            JSONArray values = json.optJSONArray("result");
            if (json.optInt("code", -1) != 0 || values == null || values.length() == 0) {
                property.put("status", json.optInt("code", -1)).put("description", json.optString("message"));
            } else {
                JSONObject item = values.getJSONObject(0);
                property.put("status", item.optInt("code")).put("value", item.opt("value"));
            }
            return new JSONObject().put("properties", new JSONArray().put(property)).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }
}
