package result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the replies of ordered requests (a scene's actions) into {"properties":[...]} in their
 * order: property replies give their properties, raw LAN replies their result items. Null when a
 * reply is not JSON.
 */
public class DataCallback {
    public static String mergeSorted(String[] results) {
        try {
            JSONArray merged = new JSONArray();
            for (String result : results) {
                JSONObject json = new JSONObject(result);
                JSONArray items = json.has("properties") ? json.optJSONArray("properties") : json.optJSONArray("result");
                if (items == null) {
                    merged.put(json);
                    continue;
                }
                for (int i = 0; i < items.length(); i++) merged.put(items.get(i));
            }
            return new JSONObject().put("properties", merged).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
