/*
 * Sends signed device-management requests through a Retrofit interface that configure builds, so
 * configure must run before any request method. Each request method builds an AuthParam for its
 * own path, copies it into headers and form fields, executes the call synchronously and, on
 * success, Base64-decodes and decrypts the body with the session key of that same AuthParam. Error
 * bodies stay plain JSON; parseResultCode reads their code to decide on a token refresh and one
 * recursive retry. Exceptions are turned into an INNER_ERROR JSON string by buildErrorJson, so
 * callers get a string back instead of an exception.
 */
package api.device

import account.Credentials
import android.os.SystemProperties
import android.util.ArrayMap
import app.auth.AuthParam
import app.auth.AuthSigner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.xiaomi.dm.Account
import com.xiaomi.dm.DMClient
import com.xiaomi.dm.constant.ErrCode
import com.xiaomi.dm.log.Logger
import com.xiaomi.dm.retrofit.bean.ReturnResult
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import util.AesUtils
import util.LogUtils

/**
 * Client for the device-management gateway. Requests are signed with [AuthSigner];
 * successful responses arrive Base64-encoded and encrypted and are decrypted with the
 * request's key. On a 401 caused by an expired or invalid token or an invalid signature,
 * the service token is refreshed and the call is retried once.
 */
object DmGatewayClient {

    /**
     * Assigned only by configure, and only for the Europe, Russia, India and Singapore regions; if
     * it was never assigned, a request method hits UninitializedPropertyAccessException, which its
     * catch block turns into error JSON.
     */
    lateinit var api: DeviceApi
    /**
     * Holds the property value for the four supported regions and an empty string for any other
     * region; configure reads it only for the log line and the Retrofit builder.
     */
    var baseUrl: String? = null

    /**
     * Splits the signed values into two maps: the cookie and the two algorithm names go out as
     * HTTP headers, and the nonce, signature, rc4 hash and payload go out as form fields. The maps
     * are added to, not cleared, so each request passes fresh maps, and auth must come from
     * AuthSigner.buildAuthParam for the same path.
     */
    @JvmStatic
    fun putRequestFields(headers: ArrayMap<String?, String?>, fields: ArrayMap<String?, String?>, auth: AuthParam) {
        headers.put("Cookie", auth.cookie)
        headers.put("SHA-ALGORITHM", auth.hashType)
        headers.put("MIOT-ENCRYPT-ALGORITHM", auth.encryptType)
        fields.put("_nonce", auth.nonce)
        fields.put("signature", auth.signature)
        fields.put("rc4_hash__", auth.rc4)
        fields.put("data", auth.genData)
    }

    /** System property naming the gateway's base URL (no fixed address); while it is empty, init fails. */
    const val URL_PROPERTY = "persist.sys.dm.gateway_url"

    /**
     * Reads the property again on every call and rebuilds api with ten-second connect, write and
     * read timeouts and a Gson converter.
     */
    fun configure(region: DMClient.Region) {
        val gatewayUrl = SystemProperties.get(URL_PROPERTY, "")
        when (region) {
            // All four supported regions read the same property, so the region only decides
            // whether api gets built at all.
            DMClient.Region.EUROPE -> baseUrl = gatewayUrl
            DMClient.Region.RUSSIA -> baseUrl = gatewayUrl
            DMClient.Region.INDIA -> baseUrl = gatewayUrl
            DMClient.Region.SINGAPORE -> baseUrl = gatewayUrl
            else -> {
                // Other regions leave the API unset
                baseUrl = ""
                return
            }
        }
        // The URL is logged only through LogUtils.mask, never as plain text.
        Logger.i("", "init baseUrl:" + LogUtils.mask(12, 4, baseUrl))
        api = Retrofit.Builder()
            .baseUrl(baseUrl!!)
            .client(OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(DeviceApi::class.java)
    }

    /**
     * Shared prefix of every endpoint path; each request method appends its own segment and passes
     * the full path to AuthSigner.buildAuthParam for signing.
     */
    private const val GATEWAY_BASE = "/appgateway/miot/miconnect_server/MiconnectService/dm/lyra"

    /**
     * Builds a ReturnResult with the same code and message fields that parseResultCode reads from
     * server error bodies, so callers can handle local failures the same way; Gson's default
     * settings leave the null result field out of the JSON.
     */
    @JvmStatic
    fun buildErrorJson(message: String): String {
        val err = ReturnResult<Any?>()
        err.code = ErrCode.INNER_ERROR.code
        err.message = message
        return Gson().toJson(err)
    }

    /**
     * Reads only the code field; a body that is not valid JSON makes Gson throw, and the calling
     * method's catch block turns that into error JSON.
     */
    @JvmStatic
    fun parseResultCode(json: String): Int {
        val type = object : TypeToken<ReturnResult<String?>?>() {}.type
        val result = Gson().fromJson<ReturnResult<String>>(json, type)
        return result.code
    }

    /**
     * Callers pass shouldRetry true; the retry passes false, so one call makes at most two HTTP
     * requests. It returns the decrypted body on success, the raw error body on an HTTP error, or
     * buildErrorJson output on an exception.
     */
    fun pullDeviceInfo(credentials: Credentials?, deviceId: String?, shouldRetry: Boolean): String {
        val headers = ArrayMap<String?, String?>()
        val fields = ArrayMap<String?, String?>()
        try {
            val path = "$GATEWAY_BASE/pullDeviceInfo"
            // A new AuthParam is built on every call, so a retry signs again with the refreshed
            // credentials and decrypts with its own sessionSecurityBytes.
            val param = AuthSigner.buildAuthParam(path, credentials, deviceId)
            putRequestFields(headers, fields, param)
            // execute() blocks the calling thread until a response arrives or a timeout from
            // configure expires; an IOException here lands in the catch block.
            val resp = api.pullDeviceInfo(headers, fields).execute()
            val bodyStr: String
            if (resp.isSuccessful) {
                val gcmBase64 = resp.body()!!.string()
                // The MIME decoder skips line breaks in the Base64 text, and the key must be the
                // one from the param built for this same request.
                val plainBytes = AesUtils.decrypt(param.sessionSecurityBytes, Base64.getMimeDecoder().decode(gcmBase64.toByteArray()))
                bodyStr = String(plainBytes)
                // Below debug level the plaintext is not logged; a fixed success placeholder is
                // printed instead, while bodyStr is still returned unchanged.
                Logger.i("","pull device info resp:" + (if (Logger.isDebugLevel()) bodyStr else "{\"code\":0,\"message\":\"success\",\"result\":\"*\"}"))
            } else {
                bodyStr = resp.errorBody()!!.string()
                Logger.e("",String.format("pull device info failed, code:%d, resp:%s", resp.code(), bodyStr))
                // Only a 401 is examined for a retry; any other error status returns its error
                // body at once.
                if (resp.code() == 401) {
                    val resultCode = parseResultCode(bodyStr)
                    if (resultCode == ErrCode.SERVER_TOKEN_EXPIRED.code || resultCode == ErrCode.SERVER_TOKEN_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            // refreshServiceToken runs before takeTokenInfo so that the retry uses
                            // the refreshed token; if takeTokenInfo yields null, control falls
                            // through and the 401 body is returned.
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return pullDeviceInfo(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "token invalid or expired, don't try again")
                        }
                    } else if (resultCode == ErrCode.SERVER_SIGNATURE_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return pullDeviceInfo(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "signature invalid, don't try again")
                        }
                    }
                }
            }
            return bodyStr
        } catch (ex: Exception) {
            val errMsg = "pull device info failed, reason:" + LogUtils.sanitize(ex.message)
            Logger.e("", errMsg)
            return buildErrorJson(errMsg)
        }
    }

    /**
     * Follows the same sign, send, decrypt and retry flow as pullDeviceInfo against the
     * deleteDevice path, recursing into itself with shouldRetry false.
     */
    fun deleteDevice(credentials: Credentials?, deviceId: String?, shouldRetry: Boolean): String {
        val headers = ArrayMap<String?, String?>()
        val fields = ArrayMap<String?, String?>()
        try {
            val path = "$GATEWAY_BASE/deleteDevice"
            val param = AuthSigner.buildAuthParam(path, credentials, deviceId)
            putRequestFields(headers, fields, param)
            val resp = api.deleteDevice(headers, fields).execute()
            val bodyStr: String
            if (resp.isSuccessful) {
                val base64Data = resp.body()!!.string()
                val plainBytes = AesUtils.decrypt(param.sessionSecurityBytes, Base64.getMimeDecoder().decode(base64Data.toByteArray()))
                bodyStr = String(plainBytes)
                // Unlike pullDeviceInfo, this logs the decrypted body at every log level.
                Logger.i("","delete device resp:" + bodyStr)
            } else {
                bodyStr = resp.errorBody()!!.string()
                Logger.e("", String.format("delete device failed, code:%d, resp:%s", resp.code(), bodyStr))
                if (resp.code() == 401) {
                    val resultCode = parseResultCode(bodyStr)
                    if (resultCode == ErrCode.SERVER_TOKEN_EXPIRED.code || resultCode == ErrCode.SERVER_TOKEN_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return deleteDevice(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "token invalid or expired, don't try again")
                        }
                    } else if (resultCode == ErrCode.SERVER_SIGNATURE_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return deleteDevice(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "signature invalid, don't try again")
                        }
                    }
                }
            }
            return bodyStr
        } catch (ex: Exception) {
            val errMsg = "delete device failed, reason:" + LogUtils.sanitize(ex.message)
            Logger.e("", errMsg)
            return buildErrorJson(errMsg)
        }
    }

    /**
     * Same flow as deleteDevice against the updateDevice path; the retry recurses into
     * updateDevice.
     */
    fun updateDevice(credentials: Credentials?, deviceId: String?, shouldRetry: Boolean): String {
        val headers = ArrayMap<String?, String?>()
        val fields = ArrayMap<String?, String?>()
        try {
            val path = "$GATEWAY_BASE/updateDevice"
            val param = AuthSigner.buildAuthParam(path, credentials, deviceId)
            putRequestFields(headers, fields, param)
            val resp = api.updateDevice(headers, fields).execute()
            val bodyStr: String
            if (resp.isSuccessful) {
                val base64Data = resp.body()!!.string()
                val plainBytes = AesUtils.decrypt(param.sessionSecurityBytes, Base64.getMimeDecoder().decode(base64Data.toByteArray()))
                bodyStr = String(plainBytes)
                Logger.i("","update device resp:" + bodyStr)
            } else {
                bodyStr = resp.errorBody()!!.string()
                Logger.e("", String.format("update device failed, code:%d, resp:%s", resp.code(), bodyStr))
                if (resp.code() == 401) {
                    val resultCode = parseResultCode(bodyStr)
                    if (resultCode == ErrCode.SERVER_TOKEN_EXPIRED.code || resultCode == ErrCode.SERVER_TOKEN_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return updateDevice(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "token invalid or expired, don't try again")
                        }
                    } else if (resultCode == ErrCode.SERVER_SIGNATURE_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) {
                                return updateDevice(newToken, deviceId, false)
                            }
                        } else {
                            Logger.e("", "signature invalid, don't try again")
                        }
                    }
                }
            }
            return bodyStr
        } catch (ex: Exception) {
            val errMsg = "update device failed, reason:" + LogUtils.sanitize(ex.message)
            Logger.e("", errMsg)
            return buildErrorJson(errMsg)
        }
    }

    /**
     * Built from GATEWAY_BASE at compile time, so a change to the prefix also moves this endpoint.
     */
    private const val FCM_PATH = "$GATEWAY_BASE/fcm/token"

    /**
     * Same sign, decrypt and single-retry flow as the other request methods, sent through
     * api.registerFcmToken.
     */
    fun updateFcmToken(credentials: Credentials?, deviceId: String?, shouldRetry: Boolean): String {
        val headers = ArrayMap<String?, String?>()
        val fields = ArrayMap<String?, String?>()
        // The try is used as an expression: the last value of each branch, bodyStr or the
        // buildErrorJson output, becomes the result, while the retry paths leave early through
        // return.
        return try {
            val param = AuthSigner.buildAuthParam(FCM_PATH, credentials, deviceId)
            putRequestFields(headers, fields, param)
            val resp = api.registerFcmToken(headers, fields).execute()
            val bodyStr: String
            if (resp.isSuccessful) {
                val base64Data = resp.body()!!.string()
                val plainBytes = AesUtils.decrypt(param.sessionSecurityBytes, Base64.getMimeDecoder().decode(base64Data.toByteArray()))
                bodyStr = String(plainBytes)
                Logger.i("","update fcm token resp:" + bodyStr)
            } else {
                bodyStr = resp.errorBody()!!.string()
                Logger.e("", String.format("update fcm token failed, code:%d, resp:%s", resp.code(), bodyStr))
                if (resp.code() == 401) {
                    val resultCode = parseResultCode(bodyStr)
                    if (resultCode == ErrCode.SERVER_TOKEN_EXPIRED.code || resultCode == ErrCode.SERVER_TOKEN_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) return updateFcmToken(newToken, deviceId, false)
                        } else {
                            Logger.e("", "token invalid or expired, don't try again")
                        }
                    } else if (resultCode == ErrCode.SERVER_SIGNATURE_INVALID.code) {
                        if (shouldRetry) {
                            Logger.e("", "refresh service token and then try again")
                            Account.getInstance().refreshServiceToken()
                            val newToken = Account.getInstance().takeTokenInfo()
                            if (newToken != null) return updateFcmToken(newToken, deviceId, false)
                        } else {
                            Logger.e("", "signature invalid, don't try again")
                        }
                    }
                }
            }
            bodyStr
        } catch (ex: Exception) {
            val errMsg = "update fcm token failed, reason:" + LogUtils.sanitize(ex.message)
            Logger.e("", errMsg)
            buildErrorJson(errMsg)
        }
    }
}
