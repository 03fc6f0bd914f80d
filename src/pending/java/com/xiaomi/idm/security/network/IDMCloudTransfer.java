/*
 * Fetches app configuration data from a cloud service over HTTP with OkHttp. The constructor picks
 * the base host and stores it in the static URL: staging for debug signatures, otherwise an online
 * host adjusted for the region. It then builds a client with 5-second connect and read timeouts
 * and a logging interceptor. The two asynchronous GET methods turn a parameter map into a query
 * string through getUrl, enqueue the call, and pass on the JSON "result" field only when the JSON
 * "status" is 200. requestAllAppConfig instead posts a JSON package list synchronously through
 * requestAppConfigPost and splits the returned result into a version, a package list and services.
 */
package com.xiaomi.idm.security.network;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import b.h.h.b0.AppConfigParser;
import b.h.h.b0.ConfigCache;
import b.h.q.e2.Logger;
import b.h.z.c.ServerUtil;

import com.google.gson.Gson;
import com.xiaomi.idm.security.db.converter.ConverterUtil;
import com.xiaomi.idm.security.db.model.AppPackageDesc;
import com.xiaomi.idm.security.db.model.AppServicesConfig;
import com.xiaomi.idm.security.network.model.GetConfigsByPkgParam;
import com.xiaomi.idm.security.network.model.RequestAllAppConfigParam;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import h.Call;
import h.Callback;
import h.HttpUrl;
import h.Interceptor;
import h.MediaType;
import h.OkHttpClient;
import h.Request;
import h.RequestBody;
import h.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class IDMCloudTransfer {
    /**
     * Static, so every constructor call overwrites it. The host chosen by the latest instance is
     * used by all instances, including ones built earlier.
     */
    public static String URL = Constants.ONLINE_IDM_IOT;
    public static final int REQUEST_FAILURE = -1;
    /**
     * Compared against the "status" field inside the JSON body, not against the HTTP status code.
     */
    public static final int REQUIRED_SUCCESS = 200;
    public static final int NO_UPDATE_CODE = 2001001;
    public static final int NOT_FOUND_CODE = 1000022;
    private final OkHttpClient mOkHttpClient;
    private static final String TAG = "IDMCloudTransfer";

    public IDMCloudTransfer(boolean isDebugSignature){
        if (isDebugSignature){
            URL = Constants.STAGING_IDM_IOT;
        }else {
            URL = getOnlineURL();
        }
        // TIME_OUT is 5 and is read as seconds for both connecting and reading.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(Constants.TIME_OUT, TimeUnit.SECONDS)
                .addInterceptor(new LoggingInterceptor())
                .readTimeout(Constants.TIME_OUT, TimeUnit.SECONDS).build();
    }

    /**
     * Returns the online host with the server's country code inserted. String.replace changes
     * every "idm" in the string to "<country>.idm", so a country of "DE" yields "DE.idm". "CN" in
     * any case leaves the host unchanged. Without a server entry the host is unchanged too.
     */
    private String getOnlineURL(){
        ServerBean serverBean = ServerUtil.getServer(MyApplication.getContext());
        String onlineServer = Constants.ONLINE_IDM_IOT;
        if (serverBean != null) {
            // Non-CN regions get their region code prefixed to the host
            String country = serverBean.country;
            if (country.equalsIgnoreCase("CN")) {
                country = "";
            } else {
                country += ".";
            }
            onlineServer = onlineServer.replace("idm", country + "idm");
        }
        return onlineServer;
    }

    /**
     * Returns null when the base URL cannot be parsed. Otherwise each map entry becomes a query
     * parameter through String.valueOf, so a null value is sent as "null". Parameter order follows
     * the HashMap's iteration order, which is unspecified.
     */
    private static String getUrl(String url, Map<String,Object> parameterMap){
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null ){
            return null;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (parameterMap != null && parameterMap.size() > 0){
            for (String s : parameterMap.keySet()) {
                builder.addQueryParameter(s,String.valueOf(parameterMap.get(s)));
            }
        }
        return builder.build().toString();
    }

    /**
     * Sends the cached change time with the device type. Only status 200 reaches onSuccess, with
     * the "result" string. Any other status reaches onFailure with a null message.
     * Callbacks run on an OkHttp background thread.
     */
    public void getBlocklistAsync(String deviceType,IDMConfigCallback callback){
        Map<String, Object> urlParameterMap = new HashMap<>();
        String url = URL + Constants.IDM_GET_BLOCK_LIST;
        urlParameterMap.put(Constants.DEVICE_TYPE,deviceType);
        // The change time comes from the shared ConfigCache, while getConfigsByPkgAsync takes its
        // timestamp from the caller.
        urlParameterMap.put(Constants.CHANGE_TIME,ConfigCache.getInstance().getChangeTime());
        if (callback != null){
            requestAppConfigAsync(urlParameterMap,url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error(TAG, "getBlocklistAsync-" + e.getMessage());
                    callback.onFailure(REQUEST_FAILURE,e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Reads the whole body as one string before parsing; an OkHttp response body
                    // can be consumed only once.
                    String body = response.body().string();
                    Logger.debug(TAG,"requestBlockListGet body = "+body );
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(body);
                        // A missing or non-integer "status" throws JSONException, which lands in
                        // the catch below and reports REQUEST_FAILURE.
                        int statusCode = jsonObject.getInt("status");

                        if (statusCode == REQUIRED_SUCCESS){
                            callback.onSuccess(jsonObject.getString("result"));
                        }else {
                            callback.onFailure(statusCode,null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(REQUEST_FAILURE,e.getMessage());
                    }
                }
            });
        }else {
            Logger.error(TAG, "[getBlocklistAsync]IDMConfigCallback is null, callback failed");
        }
    }

    /**
     * Follows the same flow as getBlocklistAsync, adding the package name and a caller-supplied
     * timestamp. With a null callback no request is sent and the call is only logged.
     */
    public void getConfigsByPkgAsync(String pkgName,long timeStamp,String deviceType,IDMConfigCallback callback){
        Map<String, Object> urlParameterMap = new HashMap<>();
        String url = URL + Constants.IDM_GET_CONFIG_INFO_PKG;
        urlParameterMap.put(Constants.PACKAGE_NAME,pkgName);
        urlParameterMap.put(Constants.DEVICE_TYPE,deviceType);
        urlParameterMap.put(Constants.CHANGE_TIME,timeStamp);
        if (callback != null){
            requestAppConfigAsync(urlParameterMap,url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error(TAG, "getConfigsByPkgAsync-" + e.getMessage());
                    callback.onFailure(REQUEST_FAILURE,e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    Logger.debug(TAG,"requestAppConfigGet body = "+body );
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(body);
                        int statusCode = jsonObject.getInt("status");

                        if (statusCode == REQUIRED_SUCCESS){
                            callback.onSuccess(jsonObject.getString("result"));
                        }else {
                            callback.onFailure(statusCode,null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(REQUEST_FAILURE,e.getMessage());
                    }
                }
            });
        }else {
            Logger.error(TAG, "[getConfigsByPkgAsync]IDMConfigCallback is null, callback failed");
        }
    }

    /**
     * Blocks the calling thread, because requestAppConfigPost uses a synchronous execute. The
     * version is handed to AppConfigParser before the package list and services are parsed. The
     * result string is null whenever the POST failed.
     */
    public GetConfigsByPkgParam requestAllAppConfig(List<AppPackageDesc> requestPackageList, String deviceType) {
        Gson gson = new Gson();
        RequestAllAppConfigParam  param = new RequestAllAppConfigParam(requestPackageList,deviceType);
        String requestJsonStr = gson.toJson(param);
        List<AppPackageDesc> mPkgList;
        List<AppServicesConfig> mApps;
        String result = requestAppConfigPost(requestJsonStr,URL + Constants.IDM_POST_CONFIG_INFO_LIST);
        long version = ConverterUtil.parseLongByKey(result,"version");
        AppConfigParser.setVersion(version);
        String pkgList = ConverterUtil.parseStrByKey(result,"pkgList");
        mPkgList = AppConfigParser.parsePackageList(pkgList);
        String services = ConverterUtil.parseStrByKey(result,"services");
        mApps = AppConfigParser.parseServices(services);
        return new GetConfigsByPkgParam(mPkgList,mApps);
    }

    /**
     * Enqueues the GET on OkHttp's dispatcher, so the callback runs on a background thread and
     * this method returns at once.
     */
    public void requestAppConfigAsync(Map<String, Object> urlParameterMap,String url,Callback callback) {

        String finalUrl =  getUrl(url,urlParameterMap);

        if (TextUtils.isEmpty(finalUrl)){
            Logger.error(TAG, "requestAppConfig finalUrl = null");
        }
        Request request = new Request.Builder().url(finalUrl).build();
        mOkHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Returns the "result" string of the JSON body. It returns null for a non-2xx HTTP code, a
     * missing body, or any network or JSON error; every such error is caught and only logged.
     * Try-with-resources closes the response on every path.
     */
    public String requestAppConfigPost(String jsonString,String url){
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);
        Request request = new Request.Builder().url(url).post(body).build();
        Call call = mOkHttpClient.newCall(request);

        String res = null;
        try (Response response = call.execute()) {
            // isSuccessful covers HTTP codes 200 to 299, unlike the JSON status check used by the
            // asynchronous methods.
            if (response.isSuccessful() && response.body() != null) {

                String responseStr = response.body().string();
                Logger.debug(TAG, "requestAppConfigPost request json = " + jsonString);
                Logger.debug(TAG, "requestAppConfigPost res body = " + responseStr);

                JSONObject jsonObject = new JSONObject(responseStr);
                res = jsonObject.getString("result");
            }
        }catch (Exception e){
            Logger.error(TAG, "requestAppConfigPost error_134" );
        }
        return res;
    }

    /**
     * Logs each request and its response headers, and times the call with nanoTime. For example,
     * t2 - t1 = 12,345,678 ns is printed as 12.3ms. It is added with addInterceptor, so it runs as
     * an application interceptor, where chain.connection() is null.
     */
    public static class LoggingInterceptor implements Interceptor {
        @Override
        @SuppressLint("DefaultLocale")
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            long t1 = System.nanoTime();
            Logger.debug(TAG, String.format("Sending request %s on %s%n%s",
                    request.url(), chain.connection(), request.headers()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            Logger.debug(TAG, String.format("Received response for %s in %.1fms%n%s",
                    response.request().url(), (t2 - t1) / 1e6d, response.headers()));

            return response;
        }
    }

    /**
     * errorCode is REQUEST_FAILURE for transport or parse errors, with the exception message.
     * Otherwise it is the server's JSON status, with a null errMsg. onSuccess receives the raw
     * "result" string.
     */
    public interface IDMConfigCallback {
        void onFailure(int errorCode,String errMsg);

        void onSuccess(String result);
    }
}
