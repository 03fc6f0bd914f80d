/*
 * Declares a Retrofit service with four form-encoded POST calls to device-management endpoints
 * that share one gateway path: update, pull device info, register an FCM token, and delete. Each
 * call takes header and form-field maps built by the caller. Each returns an unexecuted Call, so
 * the caller must execute it and parse the raw ResponseBody.
 */
package api.device;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface DeviceApi {

    @POST("app/appgateway/miot/miconnect_server/MiconnectService/dm/lyra/updateDevice")
    @FormUrlEncoded
    Call<ResponseBody> updateDevice(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @POST("app/appgateway/miot/miconnect_server/MiconnectService/dm/lyra/pullDeviceInfo")
    @FormUrlEncoded
    Call<ResponseBody> pullDeviceInfo(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @POST("app/appgateway/miot/miconnect_server/MiconnectService/dm/lyra/fcm/token")
    @FormUrlEncoded
    Call<ResponseBody> registerFcmToken(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);

    @POST("app/appgateway/miot/miconnect_server/MiconnectService/dm/lyra/deleteDevice")
    @FormUrlEncoded
    Call<ResponseBody> deleteDevice(@HeaderMap Map<String, String> headers, @FieldMap Map<String, String> fields);
}
