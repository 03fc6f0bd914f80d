package service;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the device cloud's client, whose server cannot be had here. Each call is posted as
 * JSON to {base}/{call} of the server named by the system property persist.sys.miot.cloud_url,
 * with the account in the App-Id and access-token headers. Failures come back in the error form
 * the device manager reads: {"result":"error","code":...,"description":...}.
 */
public class CloudApi {
    public static final String URL_PROPERTY = "persist.sys.miot.cloud_url";
    private static CloudApi instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized CloudApi getInstance() {
        if (instance == null) instance = new CloudApi();
        return instance;
    }

    public String getDevices(String userId, String accessKey) { return call("getDevices", userId, accessKey, null); }
    public String getDeviceTokens(String userId, String accessKey, String json) { return call("getDeviceTokens", userId, accessKey, json); }
    public String getHomes(String userId, String accessKey) { return call("getHomes", userId, accessKey, null); }
    public String getScenes(String userId, String accessKey) { return call("getScenes", userId, accessKey, null); }
    public String getSceneInfo(String userId, String accessKey) { return call("getSceneInfo", userId, accessKey, null); }
    public String getProperties(String userId, String accessKey, String json) { return call("getProperties", userId, accessKey, json); }
    public String setProperties(String userId, String accessKey, String json, boolean sorted) { return call("setProperties", userId, accessKey, json); }
    public String invokeAction(String userId, String accessKey, String json) { return call("invokeAction", userId, accessKey, json); }
    public String executeScene(String userId, String accessKey, String json) { return call("executeScene", userId, accessKey, json); }
    public String sendRequest(String userId, String accessKey, String json) { return call("sendRequest", userId, accessKey, json); }
    public String sendQuery(String userId, String accessKey, String json) { return call("sendQuery", userId, accessKey, json); }
    public String fetch(String userId, String accessKey) { return call("fetch", userId, accessKey, null); }

    private String call(String name, String userId, String accessKey, String json) {
        String base = SystemProperties.get(URL_PROPERTY, "");
        try {
            if (TextUtils.isEmpty(base) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessKey))
                return error(-1, "invalid parameters");
            Request request = new Request.Builder()
                    .url(base + "/" + name)
                    .addHeader("App-Id", userId)
                    .addHeader("access-token", accessKey)
                    .addHeader("spec-ns", "miot-spec-v2")
                    .post(RequestBody.create(json == null ? "{}" : json, MediaType.get("application/json")))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                if (response.code() != 200) return error(-3, "http error " + response.code() + response.message());
                String body = response.body().string();
                JSONObject parsed = new JSONObject(body);
                return parsed.has("message") ? error(parsed.getInt("status"), parsed.getString("message")) : body;
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
        }
    }

    private static String error(int code, String description) throws JSONException {
        return new JSONObject().put("result", "error").put("code", code).put("description", description).toString();
    }
}
