/*
 * Base for API calls authorized by a service token. Subclasses supply the URL, web method, user
 * ids, raw credential data and extra parameters, and parse the decrypted body's "data" field.
 * fetchServiceData parses the raw data into a token and a security value, sends the token plus
 * cUserId or userId as cookies, and sends the request through SecureRequest with an AESCoder keyed
 * by security. On authentication failure it refreshes and tries once more when canRetry allows.
 * Unusable credentials, a null response or a failed second attempt yield null, and other
 * exceptions propagate.
 */
package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import crypto.AESCoder;

import ipc.IpcCallback;

import java.io.IOException;

import http.SecureRequest;
import http.SimpleRequest;

import org.json.JSONException;

/**
 * 用来封装那些使用 serviceToken 鉴权的 api
 */
public abstract class XMPassportApiRequest {

    /**
     * Two attempts in total: the first one plus a single retry after a refresh.
     */
    private static final int MAX_REQUEST_COUNT = 2;

    public enum WebMethod {
        POST,
        GET
    }

    /**
     * 获取要请求内容的 url
     *
     * @return 请求地址
     */
    public abstract String getUrl();

    /**
     * 返回小米账号的 userId ， 即 passportUserId
     */
    public abstract String getPassportUserId();

    /**
     * 获取请求时使用的 web method
     *
     * @return {@code POST} 或 {@code GET}
     * @see WebMethod
     */
    public abstract WebMethod getWebMethod();

    /**
     * 获取 CUserId
     *
     * @return 基于各个业务的 userId
     */
    public abstract String getUserId();

    /**
     * 获取包含 serviceToken 和 security 的原始数据
     *
     * @return 原始数据字符串
     */
    public abstract String getRawData();

    /**
     * 当需要刷新时，刷新 serviceToken 和 security
     */
    public abstract void refreshSecurity(String rawData);

    /**
     * 添加除 serviceToken 和 cUserId / userId 之外的请求参数
     *
     * @param params 存放参数的键值对
     */
    public abstract void addParams(EasyMap<String, String> params);

    /**
     * 是否可以重试
     *
     * @return {@code true} 表示可以刷新和重试，{@code false} 表示不需要也无法进行重试
     */
    public abstract boolean canRetry();

    /**
     * 解析请求返回的数据
     *
     * @param object 请求返回的解密后数据域部分
     * @return 根据 object 返回有效数据
     */
    public abstract String parseResult(Object object) throws JSONException;

    public String fetchServiceData()
            throws AccessDeniedException, InvalidResponseException, CipherException, IOException,
        JSONException {

        // 最多只进行两次请求，保证刷新后只进行一次重试
        for (int i = 0; i < MAX_REQUEST_COUNT; ++i) {
            // Read again on each pass so the second attempt uses the data updated by
            // refreshSecurity.
            String rawData = getRawData();
            IpcCallback ipcCallback = IpcCallback.parse(rawData);
            // Credential data that cannot be parsed or lacks a token or security value ends the
            // loop, and the method returns null without sending a request.
            if (ipcCallback == null) break;
            String serviceToken = ipcCallback.serviceToken;
            String security = ipcCallback.security;
            if (serviceToken == null || security == null) break;

            EasyMap<String, String> params = new EasyMap<String, String>();

            // A fresh map is filled on each attempt, so parameters from the first pass are not
            // carried over.
            addParams(params);

            EasyMap<String, String> cookies = new EasyMap<String, String>();
            cookies.easyPut("serviceToken", serviceToken);

            String userId = getUserId();
            // The business user id is preferred; the passport user id is sent only when getUserId
            // returns null.
            if (userId != null) {
                cookies.easyPut("cUserId", userId);
            } else {
                cookies.easyPut("userId", getPassportUserId());
            }

            SimpleRequest.MapContent response;
            try {
                if (getWebMethod() == WebMethod.GET) {
                    // The security value is passed directly and also as the key of a new AESCoder.
                    response = SecureRequest.getAsMap(getUrl(), params, cookies,
                        true, security, new AESCoder(security));
                } else {
                    response = SecureRequest.postAsMap(getUrl(), params, cookies,
                        true, security, new AESCoder(security));
                }
                if (response == null) {
                    return null;
                }
            } catch (AuthenticationFailureException e) {
                if (canRetry()) {
                    // The stale raw data is handed over so the subclass can refresh it; the next
                    // pass re-reads it. A failure on the second pass ends the loop and returns
                    // null.
                    refreshSecurity(rawData);
                } else {
                    return null;
                }
                continue;
            }

            // Only the body's "data" part is given to parseResult, and any JSONException it throws
            // propagates.
            return parseResult(response.getFromBody("data"));
        }
        return null;
    }
}
