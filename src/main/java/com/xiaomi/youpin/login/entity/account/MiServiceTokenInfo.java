package com.xiaomi.youpin.login.entity.account;

import org.json.JSONException;
import org.json.JSONObject;

/** A service token of the signed-in account, with what a signed request needs; JSON in and out. */
public final class MiServiceTokenInfo {
    public String sid;
    public String userId;
    public String cUserId;
    public String serviceToken;
    public String ssecurity;
    public long timeDiff;
    public String domain;
    public boolean intentValid;

    public MiServiceTokenInfo() {}

    public MiServiceTokenInfo(int unused) {}

    public static MiServiceTokenInfo fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        MiServiceTokenInfo info = new MiServiceTokenInfo();
        info.sid = o.optString("sid", null);
        info.userId = o.optString("userId", null);
        info.cUserId = o.optString("cUserId", null);
        info.serviceToken = o.optString("serviceToken", null);
        info.ssecurity = o.optString("ssecurity", null);
        info.timeDiff = o.optLong("timeDiff");
        info.domain = o.optString("domain", null);
        info.intentValid = o.optBoolean("intentValid");
        return info;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("sid", sid).put("userId", userId).put("cUserId", cUserId)
                    .put("serviceToken", serviceToken).put("ssecurity", ssecurity).put("timeDiff", timeDiff)
                    .put("domain", domain).put("intentValid", intentValid).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
