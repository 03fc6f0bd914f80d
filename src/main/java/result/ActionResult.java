package result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the LAN reply of an action into the cloud's form {"aid","status","out"}.
 */
public class ActionResult {

    // reply of the "action" method: result {"code","out":[...]}
    public static String parseLocal(String result, String aid) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject action = json.optJSONObject("result");
            if (json.optInt("code", -1) != 0 || action == null) return error(json, aid);
            return new JSONObject().put("aid", aid).put("status", action.optInt("code"))
                    .put("out", action.has("out") ? action.getJSONArray("out") : new JSONArray()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ResponseMessage.INTERNAL_ERROR;
        }
    }

    // reply of a translated rpc: its result is the output
    public static String parseTranslated(String result, String aid) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("code", -1) != 0) return error(json, aid);
            JSONArray out = json.optJSONArray("result");
            return new JSONObject().put("aid", aid).put("status", 0).put("out", out == null ? new JSONArray() : out).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return ResponseMessage.INTERNAL_ERROR;
        }
    }

    private static String error(JSONObject json, String aid) throws JSONException {
        return new JSONObject().put("aid", aid).put("status", json.optInt("code", -1))
                .put("description", json.optString("message")).toString();
    }
}
