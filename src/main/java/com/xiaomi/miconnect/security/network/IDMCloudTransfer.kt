/*
 * Fetches security configuration from a cloud service through one OkHttp client that has 5-second
 * connect and read timeouts and a logging interceptor. The two asynchronous GET methods take the
 * base URL from DeviceIdProvider.instance.getId and append a path. They pass their parameters to
 * requestAppConfigAsync, which encodes them as a query string through getUrl. Their answers come
 * back through IDMConfigCallback after the JSON "status" and "result" fields are read. The
 * synchronous requestAppConfigPost sends a JSON body and returns the "result" string.
 * requestAllAppConfig splits that string into a version, which it persists, and lists of package
 * configs and services.
 */
package com.xiaomi.miconnect.security.network

import android.annotation.SuppressLint
import android.os.SystemClock
import android.text.TextUtils

import com.google.gson.Gson
import com.xiaomi.miconnect.security.MiconnectSecurity
import com.xiaomi.miconnect.security.db.converter.ConverterUtil
import com.xiaomi.miconnect.security.db.model.AppPackageDesc
import com.xiaomi.miconnect.security.network.model.GetConfigsByPkgParam
import com.xiaomi.miconnect.security.network.model.RequestAllAppConfigParam

import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap
import java.util.concurrent.TimeUnit

import app.ble3.AppConfigVersion
import app.ble3.Logger2

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

import casting.permission.IdmConfigCache
import casting.permission.SecurityUtils
import device.id2.DeviceIdProvider

class IDMCloudTransfer(private val mIsDebugSignature: Boolean) {
    /**
     * Built once in init and shared by every request, so all calls reuse the same connection pool,
     * timeouts and interceptor.
     */
    private val mOkHttpClient: OkHttpClient

    init {
        val builder = OkHttpClient().newBuilder()
        // The connect and read timeouts are set separately, and each is 5 seconds.
        builder.connectTimeout(5L, TimeUnit.SECONDS)
        builder.addInterceptor(LoggingInterceptor())
        builder.readTimeout(5L, TimeUnit.SECONDS)
        mOkHttpClient = builder.build()
    }

    /**
     * get blackList from cloud by deviceType
     */
    fun getBlocklistAsync(deviceType: String?, idmConfigCallback: IDMConfigCallback?) {
        if (DeviceIdProvider.instance == null) {
            Logger2.error(TAG, "getBlocklistAsync: cannot get URL")
            return
        }

        // The getId result serves as the base URL, and the path is appended by string
        // concatenation; it is only parsed and checked later, in getUrl.
        var url = DeviceIdProvider.instance.getId(MiconnectSecurity.getContext())

        if (TextUtils.isEmpty(url)) {
            Logger2.error(TAG, "getBlocklistAsync: URL empty")
            return
        }

        val params = HashMap<String, Any?>()

        url += "/idm/blackList/deviceType"
        // device type
        params["deviceType"] = deviceType
        // changeTime is read from the shared IdmConfigCache and sent as a query parameter
        // alongside deviceType.
        params["changeTime"] = IdmConfigCache.InstanceHolder.INSTANCE.lastUpdateTime

        if (idmConfigCallback != null) {
            requestAppConfigAsync(params, url, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger2.error(TAG, "getBlocklistAsync fail")
                    idmConfigCallback.onFailure(REQUEST_FAILURE, "getBlocklistAsync fail")
                }

                override fun onResponse(call: Call, response: Response) {
                    // Runs on an OkHttp dispatcher thread, not the caller's thread; string() reads
                    // the whole body, which can be read only once.
                    val body = response.body!!.string()
                    Logger2.debug(TAG, "requestBlockListGet body = $body")
                    try {
                        val jsonObject = JSONObject(body)
                        val status = jsonObject.getInt("status")
                        // This is the "status" field inside the JSON body, not the HTTP status
                        // code, so any HTTP response whose body parses as JSON reaches this check.
                        if (status == REQUIRED_SUCCESS) {
                            idmConfigCallback.onSuccess(jsonObject.getString("result"))
                        } else {
                            // A server status other than 200 is passed through as the code with a
                            // null message. Transport errors and unparsable bodies use
                            // REQUEST_FAILURE instead.
                            idmConfigCallback.onFailure(status, null)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        idmConfigCallback.onFailure(REQUEST_FAILURE, "getBlocklistAsync fail")
                    }
                }
            })
        } else {
            // With no callback, no request is sent at all.
            Logger2.error(TAG, "[getBlocklistAsync]IDMConfigCallback is null, callback failed")
        }
    }

    fun getConfigsByPkgAsync(
        pkgName: String?,
        curVersion: Long,
        deviceType: String?,
        idmConfigCallback: IDMConfigCallback?
    ) {
        val params = HashMap<String, Any?>()
        if (DeviceIdProvider.instance == null) {
            Logger2.error(TAG, "getConfigsByPkgAsync: cannot get URL")
            return
        }
        var url = DeviceIdProvider.instance.getId(MiconnectSecurity.getContext())
        if (TextUtils.isEmpty(url)) {
            Logger2.error(TAG, "getConfigsByPkgAsync: URL empty")
            return
        }

        url += "/idm/info/package"

        params["packageName"] = pkgName
        params["deviceType"] = deviceType
        // The caller's curVersion is sent as changeTime, whereas getBlocklistAsync sends the
        // cache's update time.
        params["changeTime"] = curVersion

        if (idmConfigCallback != null) {
            requestAppConfigAsync(params, url, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger2.error(TAG, "getConfigsByPkgAsync fail")
                    idmConfigCallback.onFailure(REQUEST_FAILURE, "getConfigsByPkgAsync fail")
                }

                override fun onResponse(call: Call, response: Response) {
                    val body = response.body!!.string()
                    Logger2.debug(TAG, "requestAppConfigGet body = $body")
                    try {
                        val jsonObject = JSONObject(body)
                        val status = jsonObject.getInt("status")
                        if (status == REQUIRED_SUCCESS) {
                            idmConfigCallback.onSuccess(jsonObject.getString("result"))
                        } else {
                            idmConfigCallback.onFailure(status, null)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        idmConfigCallback.onFailure(REQUEST_FAILURE, "getConfigsByPkgAsync fail")
                    }
                }
            })
        } else {
            Logger2.error(TAG, "[getConfigsByPkgAsync]IDMConfigCallback is null, callback failed")
        }
    }

    fun requestAllAppConfig(
        appPackageDescs: List<AppPackageDesc>?,
        deviceType: String?
    ): GetConfigsByPkgParam? {
        if (DeviceIdProvider.instance == null) {
            Logger2.error(TAG, "requestAllAppConfig: cannot get URL")
            return null
        }
        var url = DeviceIdProvider.instance.getId(MiconnectSecurity.getContext())
        if (TextUtils.isEmpty(url)) {
            Logger2.error(TAG, "requestAllAppConfig: URL empty")
            return null
        }

        url += "/idm/info/package/batch"
        // A blocking call that returns only the "result" string, or null if the HTTP status, the
        // body or the JSON parse fails.
        val body = requestAppConfigPost(
            Gson().toJson(RequestAllAppConfigParam(appPackageDescs, deviceType)),
            url
        )
        val version = ConverterUtil.parseLongByKey(body, "version")
        // The version is persisted before the lists are parsed, so it is written even if the lists
        // turn out empty.
        AppConfigVersion.writeVersion(MiconnectSecurity.getContext(), version)
        return GetConfigsByPkgParam(
            SecurityUtils.getAppConfigsByStr(ConverterUtil.parseStrByKey(body, "pkgList")),
            SecurityUtils.getAppIntentByStr(ConverterUtil.parseStrByKey(body, "services"))
        )
    }

    fun requestAppConfigAsync(
        params: Map<String, Any?>?,
        url: String?,
        callback: Callback?
    ) {
        // Returns null when the URL cannot be parsed. The method then returns before enqueueing,
        // so the callback is never invoked.
        val finalUrl = getUrl(url, params)
        if (TextUtils.isEmpty(finalUrl)) {
            Logger2.error(TAG, "requestAppConfig finalUrl = null")
            return
        }
        val requestBuilder = Request.Builder()
        requestBuilder.url(finalUrl!!)
        val request = requestBuilder.build()
        // enqueue returns at once, and OkHttp later calls either onFailure or onResponse on its
        // own thread.
        mOkHttpClient.newCall(request).enqueue(callback!!)
    }

    /**
     * sync request
     */
    fun requestAppConfigPost(json: String, urlStr: String?): String? {
        // "application/json" carries no charset, so charset(null) returns null. The type is then
        // rebuilt as "application/json; charset=utf-8", which matches the UTF-8 bytes encoded
        // below.
        var contentType = "application/json"
        var mediaType = contentType.toMediaTypeOrNull()
        var charset: Charset? = Charsets.UTF_8
        if (mediaType != null) {
            charset = mediaType.charset(null)
            if (charset == null) {
                charset = Charsets.UTF_8
                contentType = "$mediaType; charset=utf-8"
                mediaType = contentType.toMediaTypeOrNull()
            }
        }
        val contentBytes = json.toByteArray(charset!!)
        val requestBody: RequestBody =
            contentBytes.toRequestBody(mediaType, 0, contentBytes.size)
        val requestBuilder = Request.Builder()
        requestBuilder.url(urlStr!!)
        requestBuilder.method("POST", requestBody)
        val request = requestBuilder.build()
        // execute blocks the calling thread until the response arrives or a timeout hits.
        val call = mOkHttpClient.newCall(request)
        try {
            // use closes the response on every path, including the early returns.
            call.execute().use { response ->
                if (!response.isSuccessful) {
                    return null
                }

                val responseBody = response.body ?: return null
                val body = responseBody.string()
                Logger2.debug(TAG, "requestAppConfigPost request json = $json")
                Logger2.debug(TAG, "requestAppConfigPost res body = $body")
                val jsonObject = JSONObject(body)

                // Only the "result" member is returned, as a string; a missing key throws
                // JSONException, which the catch below turns into null.
                return jsonObject.getString("result")
            }

        } catch (e: Exception) {
            // Every exception is logged here, whether from I/O, a missing URL or JSON, and the
            // method returns null.
            Logger2.error(TAG, "requestAppConfigPost error_134")
        }
        return null
    }

    /**
     * onSuccess receives the raw "result" string. onFailure receives either a server status or
     * REQUEST_FAILURE.
     */
    interface IDMConfigCallback {
        fun onSuccess(json: String?)
        fun onFailure(code: Int, errMsg: String?)
    }

    class LoggingInterceptor : Interceptor {
        @SuppressLint("DefaultLocale")
        override fun intercept(chain: Interceptor.Chain): Response {
            var request = chain.request()
            val url = request.url
            // replace an out-of-range port with the scheme's default port
            if (url.port < 0 || url.port > MAX_PORT) {
                val httpUrlfBuilder = url.newBuilder()
                httpUrlfBuilder.port(if ("https" == url.scheme) 443 else 80)
                val newUrl = httpUrlfBuilder.build()
                val newRequestBuilder = request.newBuilder()
                newRequestBuilder.url(newUrl)
                request = newRequestBuilder.build()
                // The host is masked with maskString before it is written to the error log.
                val portErr = java.lang.StringBuilder()
                    .append("Invalid  ").append(url.scheme).append(":")
                    .append(maskString(url.host)).append(":").append(url.port).toString()
                Logger2.error(TAG, portErr)
            }
            // elapsedRealtime is monotonic, so t2 - t1 gives the round trip in milliseconds even
            // if the wall clock changes.
            val t1 = SystemClock.elapsedRealtime()
            Logger2.debug(TAG, "Sending request on " + request.url)
            val response = chain.proceed(request)
            val t2 = SystemClock.elapsedRealtime()
            Logger2.debug(TAG, "Received response in %dms\n%s", t2 - t1, response.headers)
            return response
        }
    }

    companion object {
        private const val TAG = "IDMCloudTransfer"
        /**
         * Reported for transport failures and JSON parse errors, so it never collides with a
         * server status.
         */
        const val REQUEST_FAILURE = -1
        /**
         * Compared with the JSON "status" field, not the HTTP code.
         */
        const val REQUIRED_SUCCESS = 200
        const val NO_UPDATE_CODE = 2001001
        const val NOT_FOUND_CODE = 1000022
        private const val MAX_PORT = 65535
        private fun getUrl(url: String?, params: Map<String, Any?>?): String? {
            var httpUrl: HttpUrl?
            try {
                // toHttpUrl throws IllegalArgumentException for a string that is not an http or
                // https URL; that case is mapped to null.
                httpUrl = url!!.toHttpUrl()
            } catch (illegalArgumentException: IllegalArgumentException) {
                httpUrl = null
            }
            if (httpUrl == null) {
                return null
            }
            val httpUrlBuilder = httpUrl.newBuilder()
            if (params != null && params.size > 0) {
                for (key in params.keys) {
                    // Any?.toString() turns a null value into the text "null", so a null
                    // deviceType is sent as deviceType=null.
                    val value = params[key].toString()
                    httpUrlBuilder.addQueryParameter(key, value)
                }
            }
            return httpUrlBuilder.build().toString()
        }

        @JvmStatic
        fun maskString(str: String?): String? {
            if (str == null) {
                return null
            }
            // A string of 6 or fewer characters is returned unchanged; for example "abcdefghij"
            // becomes "abc...hij".
            return if (str.length <= 6) str else str.substring(0, 3) + "..." + str.substring(str.length - 3)
        }
    }
}
