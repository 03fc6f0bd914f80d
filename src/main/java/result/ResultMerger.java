package result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the property replies of one request (LAN and cloud) into one {"properties":[...]}; with
 * no properties in any reply, the first reply stands. Null when a reply is not JSON.
 */
public class ResultMerger {
    public static String merge(String[] results) {
        try {
            JSONArray properties = new JSONArray();
            for (String result : results) {
                JSONArray items = new JSONObject(result).optJSONArray("properties");
                for (int i = 0; items != null && i < items.length(); i++) properties.put(items.get(i));
            }
            if (properties.length() == 0) return results.length == 0 ? null : results[0];
            return new JSONObject().put("properties", properties).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
