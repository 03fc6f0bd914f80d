/*
 * Base class for a service, holding its id, name, type, optional super type, app data and
 * endpoint. getIDMServiceProto and toByteArray turn these into an IDMServiceProto.IDMService, and
 * update refreshes name, app data and endpoint from a proto with the same id and type. Subclasses
 * must implement request and can override the callbacks. By default the callbacks only log:
 * onSubscribeEventStatus reports event-not-found, onServiceConnectStatus returns false and
 * notifyEvent throws. The client behind the current call is kept per thread in a ThreadLocal.
 */
package com.xiaomi.idm.api;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.bean.ConnParam;
import com.xiaomi.idm.constant.ResponseCode;
import com.xiaomi.idm.exception.EventException;

import v4.RpcChannelInfo;
import app.endpoint.ClientInfo2;
import app.endpoint.EndPointInfo;
import app.future.DerivedFuture;

import java.util.UUID;

public abstract class IDMService {

    private static final String TAG = "IDMService";

    // Log text goes out as given (the message formatter this SDK copy named is not in the build).
    private static String formatMessage(String message) { return message; }

    /**
     * Type strings for the constructors' type argument; update compares the type literally.
     */
    public static final String TYPE_LIGHT =             "urn:aiot-spec-v3:service:light:00000001:1";
    public static final String TYPE_MOTIONSENSOR =      "urn:aiot-spec-v3:service:motionsensor:00000001:1";
    public static final String TYPE_HANDOFF =           "urn:aiot-spec-v3:service:handoff:00000001:1";
    public static final String TYPE_INPUT =             "urn:aiot-spec-v3:service:input:00000001:1";
    public static final String TYPE_IPC =               "urn:aiot-spec-v3:service:ip-camera:00000001:1";
    public static final String TYPE_IOT =               "urn:aiot-spec-v3:service:iot-local-control:00000001:1";

    protected EventCallback mEventCallback;
    private String mServiceId;
    /**
     * Final, so update rejects any proto whose type differs.
     */
    private final String mServiceType;
    private String mServiceName;
    private String mSuperType;

    private byte[] mAppData;

    private EndPointInfo mEndpoint;

    /**
     * Each thread sees only the value it set itself; getCallingClient is null on a thread that
     * never called setCallingClient. The value stays until it is replaced.
     */
    private static final ThreadLocal<ClientInfo2> sCallingClientInfo = new ThreadLocal<>();
    public static ClientInfo2 getCallingClient() { return sCallingClientInfo.get(); }
    public static void setCallingClient(ClientInfo2 binding) { sCallingClientInfo.set(binding); }

    /**
     * 主动发送事件
     *
     * @throws EventException 默认实现中事件回调尚未设置
     */
    public <T> DerivedFuture<T> notifyEvent(EventFuture<T> cb, String eventId, boolean isPersistent) throws EventException {
        // The default ignores all arguments and always throws, so events can be sent only by
        // overriding this.
        throw new EventException(ResponseCode.EventCode.EVENT_ERR_EVENT_CALLBACK_NOT_SET_YET);
    }

    // Callback to let app know the account changed
    public void onAccountChanged(ResponseCode.AccountChangedCode changeType) {
        Log.v(TAG, formatMessage("Id[" + getServiceId() + "]: onAccountChanged: " +
                "\tchangeType=" + changeType.getMsg()));
    }

    // Callback to let app know whether advertising success
    public void onAdvertisingResult(ResponseCode.AdvertisingCode status) {
        Log.v(TAG, formatMessage("Id[" + getServiceId() + "]: onAdvertisingResult: " +
                "\tstatus[" + status + "]"));
    }

    // Callback to let app know the client's desire
    public int onSubscribeEventStatus(String clientId, int eid, boolean enabled) {
        Log.v(TAG, formatMessage("Id[" + getServiceId() + "]: onSubscribeEventStatus: " +
                "\tclientId[" + clientId + "]\teid[" + eid + "]\tenable[" + enabled + "]"));

        // The default reports the event as not found, so a subscription is refused unless a
        // subclass handles it.
        return ResponseCode.SubsEventCode.SUBS_EVENT_ERR_EVENT_NOT_FOUND.getCode();
    }

    // Callback to let app know a subscription succeeded
    public void onSubscriptionSucceed(String clientId, int eid) {
        Log.v(TAG, formatMessage("Id[" + getServiceId() + "]: onSubscriptionSucceed: " +
                "\tclientId[" + clientId + "]\teid[" + eid + "]"));
    }

    // Default implementation of onServiceConnectStatus, returns false
    public boolean onServiceConnectStatus(int request_type, String clientId, EndPointInfo ep, ConnParam param) {
        Log.d(TAG, formatMessage("onServiceConnectStatus request: default "));
        return false;
    }

    public void onBlockReceived(String clientId, byte[] block){
        // block.length is read, so block must be non-null.
        Log.v(TAG, formatMessage("Id[" + getServiceId() + "]: onBlockDataReceived: " +
                "\tclientId[" + clientId + "]\tdata(len)[" + block.length + "]"));
    }

    public void onRpcChannelConnected(RpcChannelInfo mgr) { Log.v(TAG, formatMessage("onRpcChannelConnected: No Impl"));}

    public void onRpcChannelDisconnected(RpcChannelInfo mgr) { Log.v(TAG, formatMessage("onRpcChannelDisconnected: No Impl"));}

    public interface EventCallback {}

    public abstract static class EventFuture<T> {
    }

    public void setAppData(byte[] data) { mAppData = data; }

    /**
     * Never returns null; unset data becomes a new empty array, so ByteString.copyFrom below
     * always gets an array. Set data is returned as the same array, not a copy.
     */
    public byte[] getAppData() { return (mAppData != null)? mAppData : new byte[0]; }

    /**
     * No-op here; mEventCallback is not assigned.
     */
    public void setEventCallback(EventCallback cb) {}

    public IDMServiceProto.IDMService getIDMServiceProto() {
        // Generated protobuf setters throw NullPointerException on null, so mServiceName must be
        // non-null here. The super type and app data pass through getters that turn null into ""
        // and an empty array.
        IDMServiceProto.IDMService.Builder builder =
                IDMServiceProto.IDMService.newBuilder()
                        .setServiceId(mServiceId)
                        .setName(mServiceName)
                        .setType(mServiceType)
                        .setSuperType(getUseSuper())
                        .setAppData(ByteString.copyFrom(getAppData()));
        // Set Endpoint
        if (mEndpoint != null) {
            IDMServiceProto.Endpoint.Builder endpointBuilder = IDMServiceProto.Endpoint.newBuilder();
            // String fields are copied only when non-null to keep null out of the setters. The
            // primitive fields below are copied unconditionally.
            if (mEndpoint.ip != null) {
                endpointBuilder.setIp(mEndpoint.ip);
            }
            if (mEndpoint.bdAddr != null) {
                endpointBuilder.setBdAddr(mEndpoint.bdAddr);
            }
            if (mEndpoint.idHash != null) {
                endpointBuilder.setIdhash(mEndpoint.idHash);
            }
            if (mEndpoint.mac != null) {
                endpointBuilder.setMac(mEndpoint.mac);
            }
            if (mEndpoint.name != null) {
                endpointBuilder.setName(mEndpoint.name);
            }
            endpointBuilder.setMcVersion(mEndpoint.mcVersion);
            endpointBuilder.setVerifyStatus(mEndpoint.verifyStatus);
            endpointBuilder.setCompareNum(mEndpoint.compareNum);
            endpointBuilder.setDeviceType(mEndpoint.deviceType);
            endpointBuilder.setRssi(mEndpoint.rssi);
            endpointBuilder.setDistance(mEndpoint.distance);
            endpointBuilder.setAltitude(mEndpoint.altitude);
            endpointBuilder.setAzimuth(mEndpoint.azimuth);
            endpointBuilder.setIdHashOffset(mEndpoint.idHashOffset);
            endpointBuilder.setDeviceIdHash(mEndpoint.deviceIdHash);
            endpointBuilder.setHasLyra(mEndpoint.hasLyra);
            builder.setEndpoint(endpointBuilder.build());
        }
        return builder.build();
    }

    public String getName() { return mServiceName; }

    @Deprecated
    public String getUUID() { return mServiceId; }

    public String getServiceId() {
        return mServiceId;
    }

    public void setServiceId(String id) { mServiceId = id; }

    public String getType() {
        return mServiceType;
    }

    /**
     * A null super type is sent as "".
     */
    public String getUseSuper() { return mSuperType == null ? "" : mSuperType; }

    public byte[] toByteArray() { return getIDMServiceProto().toByteArray(); }

    public void update(IDMServiceProto.IDMService service) {
        final var serviceId = service.getServiceId();
        final var serviceType = service.getType();
        // For example, a proto with the same id but another type is logged and leaves every field
        // unchanged.
        if (!mServiceId.equals(serviceId) || !mServiceType.equals(serviceType)) {
            Log.e(TAG, "Id[" + mServiceId + "]: update: failed, proto's ServiceId[" + serviceId + "] or type[" + serviceType + "] does not match current serviceId[" + mServiceId + "] or type[" + mServiceType + "]");
            return;
        }

        mServiceName = service.getName();
        mAppData = service.getAppData().toByteArray();
        // An existing endpoint is filled in place, so references from getEndpoint see the new
        // values; otherwise a new one is built.
        if (mEndpoint != null) mEndpoint.fillFrom(service.getEndpoint());
        else {
            IDMServiceProto.Endpoint endpoint = service.getEndpoint();
            EndPointInfo endpointInfo = new EndPointInfo();
            endpointInfo.fillFrom(endpoint);
            mEndpoint = endpointInfo;
        }
    }

    public EndPointInfo getEndpoint() {
        return mEndpoint;
    }

    public abstract IDMServiceProto.IDMResponse request(IDMServiceProto.IDMRequest idmRequest);

    public IDMService(IDMServiceProto.IDMService idmService) {
        this(idmService.getServiceId(), idmService.getName(), idmService.getType());
        mSuperType = idmService.getSuperType();
        mAppData = idmService.getAppData().toByteArray();
        // A proto getter returns the default instance when the field is unset, so this constructor
        // always leaves mEndpoint non-null.
        IDMServiceProto.Endpoint endpoint = idmService.getEndpoint();
        EndPointInfo endpointInfo = new EndPointInfo();
        endpointInfo.fillFrom(endpoint);
        mEndpoint = endpointInfo;
    }

    public IDMService(String serviceId, String name, String type) {
        // A null or empty id is replaced by a random UUID string, so every instance built here has
        // an id.
        if (serviceId == null || serviceId.isEmpty()){
            mServiceId = UUID.randomUUID().toString();
        }
        else{
            mServiceId = serviceId;
        }
        mServiceName = name;
        mServiceType = type;
    }

    public IDMService(String serviceId, String name, String type, String superType) {
        this(serviceId,name,type);
        // superType may be null; getUseSuper maps it to "".
        mSuperType = superType;
    }

}
