/*
 * Pairs a LocalErrorCode with raw JSON reply text, and toJson turns the two into one response
 * string: the code number and message go first and, on success, the reply's result and id are
 * copied in.
 */
package app.brinetix.response;

import com.xiaomi.miot.local.sdk.miio.LocalErrorCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
    public LocalErrorCode code;
    public String json;

    public ApiResponse(LocalErrorCode localErrorCode, String json) {
        this.code = localErrorCode;
        this.json = json;
    }

    /**
     * The code must be set first: a null code, e.g. after the no-argument constructor, throws
     * NullPointerException at getCode, which the JSONException catch does not handle.
     */
    public final String toJson() {
        LocalErrorCode get=this.code;
        JSONObject response = new JSONObject();
        try {
            response.put("code", get.getCode());
            response.put("message", get.getMessage());
            if (get != LocalErrorCode.SUCCESS) {
                return response.toString();
            } else {
                // If the reply text cannot be parsed, the JSONException is caught at the end and
                // only code and message are returned.
                JSONObject json = new JSONObject(this.json);
                try {
                    // If the result key is missing, get throws; the exception is printed and the
                    // method goes on to the object and array checks.
                    Object result = json.get("result");
                    if ((result instanceof Integer) && ((Integer) result).intValue() == 0) {
                        return response.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The array lookup runs only when result is not an object, so at most one of the
                // two is non-null.
                JSONObject jsonObject = json.optJSONObject("result");
                JSONArray jSONArray = jsonObject == null ? json.optJSONArray("result") : null;
                // A missing or non-numeric id makes getInt throw, so the answer falls back to code
                // and message only.
                int i = json.getInt("id");
                if (jsonObject != null) {
                    // E.g. reply {"id":5,"result":{"a":1}} yields code, message, "result":{"a":1}
                    // and "id":5.
                    response.put("result", jsonObject);
                    response.put("id", i);
                    return response.toString();
                } else if (jSONArray != null) {
                    response.put("result", jSONArray);
                    response.put("id", i);
                    return response.toString();
                } else {
                    // A result that is neither object nor array, such as a string or a non-zero
                    // number, returns the parsed reply unchanged, without code or message.
                    return json.toString();
                }
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            return response.toString();
        }
    }

    public ApiResponse() {}
}
