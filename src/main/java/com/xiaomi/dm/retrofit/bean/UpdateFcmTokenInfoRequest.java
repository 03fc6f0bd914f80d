package com.xiaomi.dm.retrofit.bean;

/**
 * Setters only: the account uid, did, bizCode and the FCM token sent to the gateway.
 */
public class UpdateFcmTokenInfoRequest {
    private long uid;
    private String did;
    private int bizCode;
    private String token;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setBizCode(int bizCode) {
        this.bizCode = bizCode;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
