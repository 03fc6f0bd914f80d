/*
 * Fetches device control info for a set of real device ids from a cloud HTTP endpoint and returns
 * the outcome as a JSON string. queryRealDids checks its inputs and pulls the real_dids array from
 * its JSON argument. It then sends a GET with the app id and access token headers and turns each
 * failure into an error object with a code and description. A lazily created singleton is also
 * offered, though the static query does not use it.
 */
package app.device;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealCall;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceControlApi {

    public static DeviceControlApi instance;

    /**
     * Creates the shared instance on first call while holding the class lock, so concurrent
     * callers get the same object.
     */
    synchronized public static DeviceControlApi getInstance() {
        if (instance == null) instance = new DeviceControlApi();
        return instance;
    }

    /**
     * Always returns a JSON string and never throws for I/O or JSON errors: code -1 for bad input,
     * -3 for a non-200 status, -10 for the default fallback. The caller gives the account's app id
     * (config), access token and language.
     */
    public static String queryRealDids(String config, String token, String lang, String realDids) {
        String result = "{\"result\":\"error\",\"code\":-10,\"description\":\"unexpected error\"}";
        try {
            if (TextUtils.isEmpty(config) || TextUtils.isEmpty(token) || TextUtils.isEmpty(lang) || TextUtils.isEmpty(realDids))
                return new JSONObject().put("result", "error").put("code", "-1").put("description", "invalid parameters").toString();
            // Expects an object like {"real_dids":[...]} and sends only the array's JSON text as
            // the query value; malformed input throws JSONException and leaves the -10 fallback.
            realDids = new JSONObject(realDids).getJSONArray("real_dids").toString();
            HttpUrl url = new HttpUrl.Builder()
                    .scheme("https")
                    .host("api.home.mi.com")
                    .addPathSegment("api")
                    .addPathSegment("v2")
                    .addPathSegment("device")
                    .addPathSegment("device_control_info")
                    .addQueryParameter("real_dids", realDids)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("spec-ns", "miot-spec-v2")
                    .addHeader("App-Id", config)
                    .addHeader("access-token", token)
                    .build();
            // Runs synchronously on the calling thread with a new OkHttpClient each call; an
            // IOException here also leaves the -10 fallback.
            Response response = new RealCall(new OkHttpClient(), request, false).execute();
            int statusCode = response.code();
            if (statusCode == 200) {
                result = response.body().string();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json = new JSONObject(result);
                    // The body was already stored in result, so if message is present but status
                    // is missing, the JSONException returns the raw body. A 200 with an empty body
                    // returns an empty string.
                    if (json.has("message")) {
                        result = new JSONObject().put("result", "error").put("code", json.getInt("status")).put("description", json.getString("message")).toString();
                    }
                }
            } else {
                // Status and reason are joined with no separator, for example 404 with Not Found
                // gives "http error 404Not Found".
                result = new JSONObject().put("result", "error").put("code", -3).put("description", "http error " + statusCode + response.message()).toString();
            }
        } catch (final IOException | JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
