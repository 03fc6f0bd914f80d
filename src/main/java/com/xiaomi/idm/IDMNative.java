/*
 * Wraps the native idmservicemgr library in a single shared Java object. Most public methods log
 * their arguments, turn any protobuf message into bytes and pass the call on to a matching private
 * native method. init must run first: it stores the service handle, points native logging at a
 * file in the logger's backup directory, calls nativeInit and only then sets the inited flag. The
 * cloud-config getter and the two service-advertising methods cast that handle to
 * CloudCtrlConfigProvider. The advertising methods then work on the provider's idCache map and its
 * MiConnectService, not on native code.
 */
package com.xiaomi.idm;

import com.google.common.primitives.Ints;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.idm.jni.proto.JniDataProto;
import com.xiaomi.mi_connect_service.CloudCtrlConfigProvider;
import com.xiaomi.mi_connect_service.IIDMClientCallback;
import com.xiaomi.mi_connect_service.IIDMServiceProcCallback;
import com.xiaomi.mi_connect_service.MiConnectService;
import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.remote2.LocalAppServer;
import app.ble3.FileLogger;
import app.ble3.Logger2;

/**
 * 单例类，用于管理和调用本地方法（JNI调用）来控制IDM服务及其相关操作。
 * 提供服务注册、客户端连接、发现设备、广播服务等功能。
 *
 * Usage:
 * <pre>{@code
 * IDMNative.getInstance().init(myServiceHandle);
 * IDMNative.getInstance().createOutOfBandInfo(myOobInfo);
 * // ...调用其他方法
 * }</pre>
 */
public class IDMNative {
    /**
     * Set by init and null until then. getCloudCtrlServiceConfigs, startServiceAdvertising and
     * stopServiceAdvertising all cast it to CloudCtrlConfigProvider, so a handle of any other
     * ServiceHandle type makes those calls throw ClassCastException.
     */
    private ServiceHandle mMiConnectService;
    /**
     * Filled by the first getInstance call; each later call returns this same object.
     */
    private static IDMNative sInstance;
    private static final String TAG = "IDMNative";

    /**
     * Becomes true only at the end of init, after nativeInit has returned. isInited hands out this
     * object itself rather than a snapshot, so holders see later changes.
     */
    AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Appended to the absolute path of the logger's backup directory to form the file path handed
     * to nativeLogInit.
     */
    private static final String JNI_LOG_FILE = "/idmjni.log";

    /**
     * 静态代码块，加载JNI库。
     */
    static {
        // Runs once when the class is initialized, so the library is loaded before any native
        // method here can run. If loading fails, class initialization fails with an
        // UnsatisfiedLinkError.
        System.loadLibrary("idmservicemgr");
    }


    /**
     * Raw-payload form: forwards the bytes under a uuid and returns the native int code. The proto
     * overload below returns nothing.
     */
    public int response(String uuid, byte[] data) {
        Logger2.info(TAG, "V1: response, uuid:" + uuid);
        return nativeResponse(uuid, data);
    }

    /**
     * 发送 IDM 响应到指定客户端。
     *
     * @param clientId 客户端唯一标识符。
     * @param response IDM 响应对象。
     */
    public void response(String clientId, IDMServiceProto.IDMResponse response) {
        Logger2.info(TAG, "response, responseId:" + response.getRequestId());
        // The message is serialized with toByteArray; native receives only these bytes and the
        // client id.
        nativeResponseV2(clientId, response.toByteArray());
    }

    private native void nativeResponseV2(String clientId, byte[] response);

    // 私有构造函数，防止外部实例化
    private IDMNative() {
    }

    /**
     * 获取 IDMNative 的单例实例。
     *
     * @return IDMNative 实例。
     */
    public static IDMNative getInstance() {
        if (sInstance == null) {
            sInstance = new IDMNative();
        }

        return sInstance;
    }

    /**
     * 生成一个指定范围内的随机整数。
     *
     * @param min 最小值。
     * @param max 最大值。
     * @return 随机整数。
     */
    public static int randomNum(int min, int max) {
        SecureRandom rand = new SecureRandom();
        // SecureRandom.nextInt requires max to be positive, and max-min+1 must not be zero. The
        // draw in 0..max-1 is folded by the modulo into 0..max-min and then shifted by min. For
        // min 8192 and max 12287, the draw is 0..12286, the modulo by 4096 gives 0..4095, and the
        // result lies in 8192..12287.
        return min + (rand.nextInt(max) % (max - min + 1));
    }

    private native int nativeResponse(String uuid, byte[] data);

    /**
     * 初始化服务句柄接口
     */
    public interface ServiceHandle {
        /**
         * This is the only method the interface requires. The stored handle is still cast to
         * CloudCtrlConfigProvider elsewhere, so an implementation of this interface alone is not
         * enough for those methods.
         */
        byte[] getServiceConfigsBytes();
    }

    /**
     * 中止邀请连接。
     *
     * @param clientId    客户端ID。
     * @param serviceType 服务类型。
     */
    public void abortInvitation(String clientId, String serviceType) {
        Logger2.info(TAG, "abortInvitation, clientId:" + clientId + ", serviceType:" + serviceType);
        nativeAbortInvitation(clientId, serviceType);
    }

    private native void nativeAbortInvitation(String clientId, String serviceType);

    /**
     * 接受客户端连接。
     *
     * @param serverClientId 服务器ID。
     * @param serviceId      服务ID。
     * @param clientId       客户端ID。
     * @param connLevel      通信级别。
     */
    public void acceptClientConnection(String serverClientId, String serviceId, String clientId, int connLevel) {
        Logger2.verbose(TAG, "Id["+ serverClientId +"]: acceptClientConnection: " +
                "\nclientIdOfTheServer[" + serverClientId +
                "]\nserviceId[" + serviceId +
                "]\nclientId[" + clientId +
                "]\nconnLevel[" + connLevel + "]");
        nativeAcceptClientConnection(serverClientId, serviceId, clientId, connLevel);
    }

    private native void nativeAcceptClientConnection(String serverClientId, String serviceId, String clientId, int connLevel);

    /**
     * 接受邀请连接。
     *
     * @param clientId    客户端ID。
     * @param serviceType 服务类型。
     * @param inviteStr   邀请字符串。
     */
    public void acceptInvitation(String clientId, String serviceType, String inviteStr) {
        Logger2.info(TAG, "acceptInvitation, inviteStr:" + inviteStr);
        nativeAcceptInvitation(clientId, serviceType, inviteStr);
    }

    private native void nativeAcceptInvitation(String clientId, String serviceType, String inviteStr);

    /**
     * 接受服务连接。
     *
     * @param clientId  客户端ID。
     * @param serviceId 服务ID。
     * @param connLevel 通信级别。
     */
    public void acceptServiceConnection(String clientId, String serviceId, int connLevel) {
        Logger2.info(TAG, "acceptServiceConnection, clientId:" + clientId + " serviceId:" + serviceId);

        // The info line omits connLevel; only the verbose line that follows includes it.
        Logger2.verbose(TAG, "Id["+ clientId +"]: acceptServiceConnection: " +
                "\nclientId[" + clientId +
                "]\nserviceId[" + serviceId +
                "]\nconnLevel[" + connLevel + "]");
        nativeAcceptServiceConnection(clientId, serviceId, connLevel);
    }

    private native void nativeAcceptServiceConnection(String clientId, String serviceId, int connLevel);

    /**
     * 通知账户变更。
     *
     * @param identity 身份信息。
     */
    public void accountChanged(byte[] identity) {
        Logger2.info(TAG, "accountChanged");
        nativeAccountChanged(identity);
    }

    private native void nativeAccountChanged(byte[] identity);

    /**
     * 客户端发送数据块。
     *
     * @param idmBlock IDM数据块。
     */
    public void clientSendBlock(IDMServiceProto.IDMBlock idmBlock) {
        Logger2.info(TAG, "clientSendBlock: " +
                "\nIDMBlockSN:[" + idmBlock.getSn() + "]");
        // Only the block's sequence number is logged; the whole block goes to native as serialized
        // protobuf bytes.
        nativeClientSendBlock(idmBlock.toByteArray());
    }

    private native void nativeClientSendBlock(byte[] idmBlock);

    /**
     * 连接服务。
     *
     * @param clientId          客户端ID。
     * @param deviceService     服务信息。
     * @param commType          通信类型。
     * @param commDataType      通信数据类型。
     * @param connLevel         连接级别。
     * @param serviceSecurityType 服务安全类型。
     * @param appData           应用数据。
     * @param linkRole          连接角色。
     * @param channels          通信通道。
     * @param connectModel      连接模式。
     * @param connectFlowFlag   连接流程标志。
     */
    public void connectService(String clientId, IDMServiceProto.IDMService deviceService, int commType, int commDataType, int connLevel, int serviceSecurityType, byte[] appData, int linkRole, List<Integer> channels, int connectModel, int connectFlowFlag) {
        // Puts every argument except appData into one info line; channels is printed through
        // List.toString.
        StringBuilder builder = new StringBuilder("connectService, clientId:");
        builder.append(clientId).append(" serviceId:").append(deviceService.getServiceId());
        builder.append(" commType:").append(commType).append(" commDataType:").append(commDataType);
        builder.append(" connLevel:").append(connLevel);
        builder.append("serviceSecurityType:").append(serviceSecurityType);
        builder.append(" linkRole:").append(linkRole);
        builder.append(" rpcChannel:").append(channels.toString());
        builder.append(" connectModel:").append(connectModel);
        builder.append(" connectFlowFlag:").append(connectFlowFlag);
        Logger2.info(TAG, builder.toString());
        // Two conversions happen here. The IDMService is serialized to bytes, and the channel list
        // becomes an int[] through Guava Ints.toArray, which throws NullPointerException on a null
        // list or a null element. The public signature puts serviceSecurityType before linkRole,
        // but the native signature takes linkRole first, so the two values are passed in swapped
        // positions.
        nativeConnectService(clientId, deviceService.toByteArray(), commType, commDataType, connLevel, linkRole, serviceSecurityType, appData, Ints.toArray(channels), connectModel, connectFlowFlag);
    }

    private native void nativeConnectService(String clientId, byte[] service, int commType, int commDataType,
                                             int connLevel, int linkRole, int serviceSecurityType, byte[] appData, int[] channels, int connectModel, int connectFlowFlag);

    /**
     * 创建带外信息。
     *
     * @param param 创建带外信息参数。
     */
    public void createOutOfBandInfo(JniDataProto.ServerCreateOutOfBand param) {
        Logger2.info(TAG, "createOutOfBandInfo");
        // The out-of-band parameters reach native only as serialized protobuf bytes.
        nativeCreateOobInfo(param.toByteArray());
    }

    private native void nativeCreateOobInfo(byte[] param);

    /**
     * 销毁资源。
     */
    public void destroy() {
        Logger2.info(TAG, "destroy");
        nativeDestroy();
    }

    private native void nativeDestroy();

    /**
     * 断开客户端连接。
     *
     * @param serverClientId 服务器ID。
     * @param serviceId      服务ID。
     * @param clientId       客户端ID。
     * @param connLevel      通信级别。
     */
    public void disconnectClient(String serverClientId, String serviceId, String clientId, int connLevel) {
        Logger2.info(TAG, "disconnectClient, clientId:" + clientId + " serviceId:" + serviceId + " connLevel:" + connLevel);
        // serverClientId is passed to native even though the log line above leaves it out.
        nativeDisconnectClient(serverClientId, serviceId, clientId, connLevel);
    }

    private native void nativeDisconnectClient(String serverClientId, String serviceId, String clientId, int connLevel);

    /**
     * 断开服务连接。
     *
     * @param clientId  客户端ID。
     * @param serviceId 服务ID。
     * @param connLevel 通信级别。
     */
    public void disconnectService(String clientId, String serviceId, int connLevel) {
        Logger2.info(TAG, "disconnectService, clientId:" + clientId + " serviceId:" + serviceId + " connLevel:" + connLevel);
        nativeDisconnectService(clientId, serviceId, connLevel);
    }

    private native void nativeDisconnectService(String clientId, String serviceId, int connLevel);

    /**
     * 初始化JNI日志。
     */
    public void doJniLogInit() {
        FileLogger fileLoggerStub = FileLogger.getInstance();
        // The path is read before the existence check. mkdirs also creates any missing parent
        // directories.
        String jniLogDir = fileLoggerStub.backupDir.getAbsolutePath();
        if (!fileLoggerStub.backupDir.exists()) {
            fileLoggerStub.backupDir.mkdirs();
        }
        Logger2.info("FileLogger", "jni dir = " + jniLogDir);
        nativeLogInit(jniLogDir + JNI_LOG_FILE);
    }

    private native void nativeLogInit(String filePath);

    /**
     * 获取云控制服务配置。
     *
     * @return 云控制服务配置的字节数组。
     */
    public synchronized byte[] getCloudCtrlServiceConfigs() {
        Logger2.info(TAG, "getCloudCtrlServiceConfigs");
        // Both this method and updateCloudCtrlServiceConfigs are synchronized on this instance, so
        // they do not interleave. Before init the field is null, and this call throws
        // NullPointerException.
        return ((CloudCtrlConfigProvider) mMiConnectService).getServiceConfigsBytes();
    }

    /**
     * 获取服务信息。
     *
     * @param clientIdOfTheServer 服务器ID。
     * @param serviceId           服务ID。
     * @return 服务信息。
     */
    public IDMServiceProto.ServiceInfo getServiceInfo(String clientIdOfTheServer, String serviceId) {
        String serviceinfo_bytes = null;
        IDMServiceProto.ServiceInfo result = null;

        Logger2.verbose(TAG, "getServiceInfo: " +
                "\nclientIdOfTheServer[" + clientIdOfTheServer +
                "]\nserviceId[" + serviceId + "]");

        // Native returns the serialized ServiceInfo as a String rather than a byte array.
        serviceinfo_bytes = nativeGetServiceInfo(clientIdOfTheServer, serviceId);
        try {
            // The string is turned back into bytes with the platform default charset before
            // parsing. If parsing fails, the exception is logged and null is returned instead of
            // thrown.
            result = IDMServiceProto.ServiceInfo.parseFrom(ByteString.copyFrom(serviceinfo_bytes, Charset.defaultCharset()));
        } catch (InvalidProtocolBufferException e) {
            Logger2.error(TAG, e.getMessage(), e);
        }

        return result;
    }

    private native String nativeGetServiceInfo(String clientIdOfTheServer, String serviceId);

    /**
     * 初始化服务处理句柄。
     *
     * @param miConnectService 服务处理句柄。
     */
    public void init(ServiceHandle miConnectService) {
        Logger2.info(TAG, "init");
        // The order is: store the handle, set the log file path, then call nativeInit. inited
        // flips to true only after nativeInit returns, so a caller checking isInited never sees
        // true before native setup has finished.
        mMiConnectService = miConnectService;
        doJniLogInit();

        nativeInit();

        inited.set(true);
        Logger2.info(TAG, "init Done");
    }

    private native void nativeInit();

    /**
     * 邀请连接。
     *
     * @param clientId    客户端ID。
     * @param serviceType 服务类型。
     */
    public void inviteConnection(String clientId, String serviceType) {
        Logger2.info(TAG, "inviteConnection, clientId:" + clientId + ", serviceType:" + serviceType);
        nativeInviteConnection(clientId, serviceType);
    }

    private native void nativeInviteConnection(String clientId, String serviceType);

    public AtomicBoolean isInited() {
        return inited;
    }

    /**
     * These two natives are public and have no Java wrapper, so calls to them skip the logging the
     * other entry points add.
     */
    public native String nativeGetServerId(String clientId);
    public native String nativeGetServiceUuid(String serviceId);


    /**
     * 通知事件。
     *
     * @param clientId    客户端ID。
     * @param event       事件对象。
     */
    public void notifyEvent(String clientId, IDMServiceProto.IDMEvent event) {
        // Only the event id is logged; the full event goes to native as protobuf bytes along with
        // the client id.
        Logger2.info(TAG, "notifyEvent, eventId:" + event.getEid());
        nativeNotifyEvent(clientId, event.toByteArray());
    }

    private native void nativeNotifyEvent(String clientId, byte[] event);

    /**
     * 通知事件响应。
     *
     * @param eventResponse 事件响应对象。
     */
    public void notifyEventResponse(IDMServiceProto.IDMEventResponse eventResponse) {
        Logger2.info(TAG, "notifyEventResponse: clientId[" + eventResponse.getClientId() + "]");
        nativeNotifyEventResponse(eventResponse.toByteArray());
    }

    private native void nativeNotifyEventResponse(byte[] eventResponse);

    /**
     * 接收带外信息。
     *
     * @param param 接收带外信息参数。
     */
    public void receivedOutOfBandInfo(JniDataProto.ReceiveOutOfBand param) {
        Logger2.info(TAG, "receivedOutOfBandInfo");
        nativeReceiveOobInfo(param.toByteArray());
    }

    private native void nativeReceiveOobInfo(byte[] param);

    /**
     * 恢复资源。
     */
    public void recoverResource() {
        Logger2.info(TAG, "recoverResource");
        nativeRecoverResource();
    }

    private native void nativeRecoverResource();

    /**
     * 注册IDM客户端。
     *
     * @param clientId 客户端ID。
     * @param ident    身份信息。
     * @param callback 客户端回调接口。
     * @return 注册结果。
     */
    public int registerIDMClient(String clientId, byte[] ident, IIDMClientCallback callback) {
        // The log lines prefixed with V1 belong to the entry points that take raw bytes or strings
        // and return the native result. This one returns the int from native registration
        // unchanged, and the callback object is passed directly to native.
        Logger2.info(TAG, "V1: registerIDMClient, id:" + clientId);
        return nativeRegisterIDMClient(clientId, ident, callback);
    }

    private native int nativeRegisterIDMClient(String clientId, byte[] ident, IIDMClientCallback callback);

    /**
     * 注册IDM客户端（第二版）。
     *
     * @param iidmNativeClient IDM客户端对象。
     */
    public void registerIDMClientV2(IIDMNativeClient iidmNativeClient) {
        Logger2.info(TAG, "registerIDMClient, id:" + iidmNativeClient.getClientId());
        // The client object itself, not a serialized form, is handed to native. Its id is read
        // here only for the log line.
        nativeRegisterIDMClientV2(iidmNativeClient);
    }

    private native int nativeRegisterIDMClientV2(IIDMNativeClient iidmNativeClient);

    /**
     * 注册IDM服务器。
     *
     * @param iidmNativeServer IDM服务器对象。
     */
    public void registerIDMServer(IIDMNativeServer iidmNativeServer) {
        Logger2.info(TAG, "registerIDMServer");
        nativeRegisterIDMServer(iidmNativeServer);
    }

    private native void nativeRegisterIDMServer(IIDMNativeServer iidmNativeServer);

    /**
     * 拒绝客户端连接。
     *
     * @param serverClientId 服务器ID。
     * @param serviceId      服务ID。
     * @param clientId       客户端ID。
     * @param connLevel      通信级别。
     */
    public void rejectClientConnection(String serverClientId, String serviceId, String clientId, int connLevel) {
        Logger2.verbose(TAG, "Id["+ serverClientId +"]: rejectClientConnection: " +
                "\nclientIdOfTheServer[" + serverClientId +
                "]\nserviceId[" + serviceId +
                "]\nclientId[" + clientId +
                "]\nconnLevel[" + connLevel + "]");
        nativeRejectClientConnection(serverClientId, serviceId, clientId, connLevel);
    }

    private native void nativeRejectClientConnection(String serverClientId, String serviceId, String clientId, int connLevel);

    /**
     * 拒绝服务连接。
     *
     * @param clientId  客户端ID。
     * @param serviceId 服务ID。
     * @param connLevel 通信级别。
     */
    public void rejectServiceConnection(String clientId, String serviceId, int connLevel) {
        Logger2.info(TAG, "rejectServiceConnection, clientId:" + clientId + " serviceId:" + serviceId);

        Logger2.verbose(TAG, "Id["+ clientId +"]: rejectServiceConnection: " +
                "\nclientId[" + clientId +
                "]\nserviceId[" + serviceId +
                "]\nconnLevel[" + connLevel + "]");
        nativeRejectServiceConnection(clientId, serviceId, connLevel);
    }

    private native void nativeRejectServiceConnection(String clientId, String serviceId, int connLevel);

    /**
     * 释放资源。
     */
    public void releaseResource() {
        Logger2.info(TAG, "releaseResource");
        nativeReleaseResource();
    }

    private native void nativeReleaseResource();

    /**
     * 发送IDM请求。
     *
     * @param clientId  客户端ID。
     * @param idmRequest IDM请求对象。
     * @return 请求结果。
     */
    public int request(String clientId, byte[] idmRequest) {
        Logger2.info(TAG, "V1: request, id:" + clientId);
        // The request payload is already raw bytes, and the native int code is returned unchanged.
        return nativeRequest(clientId, idmRequest);
    }

    private native int nativeRequest(String clientId, byte[] idmRequest);

    /**
     * 发送IDM请求（第二版）。
     *
     * @param clientId   客户端ID。
     * @param idmRequest IDM请求对象。
     */
    public void requestV2(String clientId, IDMServiceProto.IDMRequest idmRequest) {
        Logger2.info(TAG, "requestV2 requestId:" + idmRequest.getRequestId());
        // Only the request's serialized bytes are passed to native; the request id appears in the
        // log.
        nativeRequestV2(idmRequest.toByteArray());
    }

    private native void nativeRequestV2(byte[] idmRequest);

    /**
     * 服务器发送数据块。
     *
     * @param clientId        客户端ID。
     * @param idmBlock IDM数据块。
     */
    public void serverSendBlock(String clientId, IDMServiceProto.IDMBlock idmBlock) {
        Logger2.info(TAG, "serverSendBlock: " +
                "\nIDMBlockSN:[" + idmBlock.getSn() + "]");
        // As in clientSendBlock, only the sequence number is logged, but here the target client id
        // goes to native along with the block bytes.
        nativeServerSendBlock(clientId, idmBlock.toByteArray());
    }

    private native void nativeServerSendBlock(String clientId, byte[] idmBlock);

    /**
     * 设置设备名称。
     *
     * @param deviceName 设备名称。
     */
    public void setDeviceName(String deviceName) {
        // The only wrapper that writes no log line before calling native.
        nativeSetDeviceName(deviceName);
    }

    private native void nativeSetDeviceName(String deviceName);

    /**
     * 设置事件回调。
     *
     * @param clientId       客户端ID。
     * @param idmEventCallback 事件回调对象。
     */
    public void setEventCallback(String clientId, IDMServiceProto.IDMEvent idmEventCallback) {
        Logger2.info(TAG, "setEventCallback, clientId:" + clientId + " eventId:" + idmEventCallback.getEid());
        nativeSetEventCallback(clientId, idmEventCallback.toByteArray());
    }

    private native int nativeSetEventCallback(String clientId, byte[] idmEventCallback);

    /**
     * 设置身份信息。
     *
     * @param ident 身份信息。
     * @param name  身份名称。
     */
    public void setIdentity(byte[] ident, String name) {
        // The identity bytes are decoded with the platform default charset just to build the log
        // text; the same array is then passed to native.
        Logger2.info(TAG, "setIdentity, idhash: %s, name: %s", new String(ident), name);
        nativeSetIdentity(ident, name);
    }

    private native void nativeSetIdentity(byte[] ident, String name);

    /**
     * 开始广播服务。
     *
     * @param clientId          客户端ID。
     * @param idmService        服务对象。
     * @param discType          发现类型。
     * @param commType          通信类型。
     * @param serviceSecurityType 服务安全类型。
     * @param appParamProto     应用参数。
     * @param vendorData        供应商数据。
     * @return 广播结果。
     */
    public String startAdvertising(String clientId, IDMServiceProto.IDMService idmService, int discType, int commType, int serviceSecurityType, IDMServiceProto.AppParam appParamProto, ByteString vendorData) {
        // The line holds the service id and the numeric parameters; appParamProto is appended
        // through its toString.
        StringBuilder builder = new StringBuilder("startAdvertising, service:");
        builder.append(idmService.getServiceId());
        builder.append(" discType:").append(discType).append(" commType:").append(commType);
        builder.append(" serviceSecurityType:").append(serviceSecurityType);
        builder.append(" appParamProto:").append(appParamProto);
        Logger2.info(TAG, builder.toString());
        // All three message arguments are turned into byte arrays: idmService and appParamProto
        // with toByteArray, and vendorData from its ByteString. The native result string is
        // returned as is.
        return nativeStartAdvertising(clientId, idmService.toByteArray(), discType, commType, serviceSecurityType, appParamProto.toByteArray(), vendorData.toByteArray());
    }

    private native String nativeStartAdvertising(String clientId, byte[] idmService, int discType, int commType, int serviceSecurityType, byte[] appParamProto, byte[] vendorData);

    /**
     * 开始广播服务（IDM版本）。
     *
     * @param serviceType 服务类型。
     * @param serviceId   服务ID。
     * @param callback    服务回调接口。
     * @return 广播结果。
     */
    public String startAdvertisingIDM(String serviceType, byte[] serviceId, IIDMServiceProcCallback callback) {
        // The log line is written after the native call so it can show the uuid that native
        // returned.
        String uuid = nativeStartAdvertisingIDM(serviceType, serviceId, callback);
        Logger2.info(TAG, "V1: startAdvertisingIDM, newUuid:" + uuid);
        return uuid;
    }

    private native String nativeStartAdvertisingIDM(String serviceType, byte[] serviceId, IIDMServiceProcCallback callback);

    /**
     * 开始发现服务。
     *
     * @param clientId          客户端ID。
     * @param serviceTypeList   服务类型列表。
     * @param serviceIdList     服务ID列表。
     * @param serviceSecurityType 服务安全类型。
     * @param discType          发现类型。
     * @param discoveryTypeData 发现类型数据。
     * @return 发现结果。
     */
    public int startDiscovery(String clientId, List<String> serviceTypeList, List<String> serviceIdList, int serviceSecurityType, int discType, byte[] discoveryTypeData) {
        Logger2.info(TAG, "startDiscovery, clientId:" + clientId + " serviceSecurityType:" + serviceSecurityType + " discType:" + discType);
        // The two Java lists are passed to native as List objects, not converted to arrays.
        return nativeStartDiscovery(clientId, serviceTypeList, serviceIdList, serviceSecurityType, discType, discoveryTypeData);
    }

    private native int nativeStartDiscovery(String clientId, List<String> serviceTypeList, List<String> serviceIdList, int serviceSecurityType, int discType, byte[] discoveryTypeData);

    /**
     * 开始发现服务（IDM版本）。
     *
     * @param clientId          客户端ID。
     * @param serviceTypeList     服务类型列表。
     * @param serviceAppParamList 服务应用参数列表。
     */
    public int startDiscoveryIDM(String clientId, String serviceTypeList, String serviceAppParamList) {
        Logger2.info(TAG, "V1: startDiscoveryIDM, id:" + clientId);
        // In this form the service types and app params arrive as single strings, not lists.
        return nativeStartDiscoveryIDM(clientId, serviceTypeList, serviceAppParamList);
    }
    private native int nativeStartDiscoveryIDM(String clientId, String serviceTypeList, String serviceAppParamList);

    /**
     * 开启服务广播
     */
    public void startServiceAdvertising(String serviceId, String serviceType, int rmiCoapPort) {
        // No native call happens here. The method picks an app id, records it for the service type
        // in the provider's idCache, and asks MiConnectService to advertise with the port as app
        // data.
        Logger2.info(TAG, "startServiceAdvertising, uuid:" + serviceId +", type:" + serviceType + " rmiCoapPort:" + rmiCoapPort);
        CloudCtrlConfigProvider provider = (CloudCtrlConfigProvider) mMiConnectService;
        // A null type only logs a warning; nothing is recorded or advertised.
        if (serviceType == null) {
            Logger2.warn("MiConnectService", "startServiceAdvertising: type is null");
        } else {
            // 多屏协同服务固定使用 appId 3，其他服务随机分配
            int appId;
            if (serviceType.equals("urn:aiot-spec-v3:service:multi-screen-collaboration:00000001:1")) {
                appId = 3;
            } else {
                // Other types get a random id in 8192..12287, which is 4096 possible values. Ids
                // already recorded are skipped.
                do {
                    appId = randomNum(8192, 12287);
                } while (provider.idCache.containsValue(appId));
            }
            // put replaces any id already stored for the same type, which releases that earlier id
            // for later random draws.
            provider.idCache.put(serviceType, appId);
            // The port is written as lowercase hex text and converted to bytes. For example, port
            // 5683 becomes the string 1633, and appData holds the bytes of the characters 1, 6, 3
            // and 3.
            byte[] appData = Integer.toHexString(rmiCoapPort).getBytes();
            Logger2.info("MiConnectService", "startServiceAdvertising, appData:" + PrivacyUtils2.toHexString(appData));
            MiConnectService miConnectService = provider.service;
            miConnectService.startServiceAdvertising(appId, appData, 3, 4);
            // isMirrorV1Sdk is set only on the fixed-id path, and only when getServerApp finds a
            // server registered for id 3.
            if (3 == appId) {
                LocalAppServer server = miConnectService.getServerApp(3);
                if (server != null) {
                    Logger2.debug("LocalAppServer", "setIsMirrorV1Sdk V1 true");
                    server.isMirrorV1Sdk = true;
                }
            }
        }
    }

    /**
     * 停止广播服务。
     *
     * @param clientId  客户端ID。
     * @param serviceId 服务ID。
     * @return 停止广播结果。
     */
    public int stopAdvertising(String clientId, String serviceId) {
        Logger2.info(TAG, "stopAdvertising, serviceId:" + serviceId);
        // Returns the native int result unchanged.
        return nativeStopAdvertising(clientId, serviceId);
    }

    private native int nativeStopAdvertising(String clientId, String serviceId);

    /**
     * 停止广播服务（IDM版本）。
     *
     * @param uuid 服务UUID。
     * @return 停止广播结果。
     */
    public int stopAdvertisingIDM(String uuid) {
        Logger2.info(TAG, "V1: stopAdvertisingIDM, uuid:" + uuid);
        return nativeStopAdvertisingIDM(uuid);
    }

    private native int nativeStopAdvertisingIDM(String uuid);

    /**
     * 停止发现服务。
     *
     * @param clientId 客户端ID。
     * @return 停止发现结果。
     */
    public int stopDiscovery(String clientId) {
        Logger2.info(TAG, "stopDiscovery, clientId:" + clientId);
        return nativeStopDiscovery(clientId);
    }

    private native int nativeStopDiscovery(String clientId);

    /**
     * 停止发现服务（IDM版本）。
     *
     * @param id 服务ID。
     * @return 停止发现结果。
     */
    public int stopDiscoveryIDM(String id) {
        Logger2.info(TAG, "V1: stopDiscoveryIDM, id:" + id);
        return nativeStopDiscoveryIDM(id);
    }

    private native int nativeStopDiscoveryIDM(String id);

    /**
     * 停止广播服务
     */
    public void stopServiceAdvertising(String serviceType) {
        Logger2.info(TAG, "startServiceAdvertising");
        // Like the start method, this casts the handle and works through MiConnectService without
        // any native call.
        CloudCtrlConfigProvider provider = (CloudCtrlConfigProvider) mMiConnectService;
        MiConnectService miConnectService = provider.service;
        // No id is recorded for serviceType if, for example, startServiceAdvertising was never
        // called with that type. Then only a warning is logged.
        Integer cachedId = serviceType == null ? null : provider.idCache.get(serviceType);
        if (cachedId == null) {
            Logger2.warn("MiConnectService", "stopServiceAdvertising: no appId for type:" + serviceType);
            return;
        }
        int appId = cachedId.intValue();
        // The lookup, the stop and the state notification run under the MiConnectService monitor,
        // so other code synchronizing on that object cannot run between them.
        synchronized (miConnectService) {
            Logger2.info("MiConnectService", "stopServiceAdvertising");
            LocalAppServer server = miConnectService.getServerApp(appId);
            if (server != null) {
                server.stopAdvertising();
                // State is reported only after the server has stopped advertising. The idCache
                // entry for the type stays in place, so the random draw keeps treating its id as
                // taken.
                miConnectService.notifyServerState(appId, 1);
            } else {
                Logger2.warn("MiConnectService", "server was not found, appId:" + appId);
            }
        }
    }

    /**
     * 订阅事件结果。
     *
     * @param clientId  客户端ID。
     * @param response  事件结果对象。
     */
    public void subscribeEventResult(String clientId, IDMServiceProto.IDMEventResult response) {
        // Logs the result's service id, then forwards the client id and the serialized result.
        Logger2.info(TAG, "subscribeEventResponse: serviceId[" + response.getServiceId() + "]");
        nativeSubscribeEventResult(clientId, response.toByteArray());
    }

    private native void nativeSubscribeEventResult(String clientId, byte[] response);

    /**
     * 取消注册IDM客户端。
     *
     * @param clientId 客户端ID。
     */
    public int unregisterIDMClient(String clientId) {
        Logger2.info(TAG, "V1: unregisterIDMClient, id:" + clientId);
        return nativeUnregisterIDMClient(clientId);
    }

    private native int nativeUnregisterIDMClient(String clientId);

    /**
     * 取消注册IDM客户端（第二版）。
     *
     * @param clientId 客户端ID。
     */
    public void unregisterIDMClientV2(String clientId) {
        Logger2.info(TAG, "unregisterIDMClient, clientId: " + clientId);
        nativeUnregisterIDMClientV2(clientId);
    }

    private native int nativeUnregisterIDMClientV2(String clientId);

    /**
     * 取消注册IDM服务器。
     *
     * @param clientId 客户端ID。
     */
    public void unregisterIDMServer(String clientId) {
        Logger2.info(TAG, "unregisterIDMServer");
        nativeUnregisterIDMServer(clientId);
    }

    private native void nativeUnregisterIDMServer(String clientId);

    /**
     * 更新云控制服务配置。
     *
     * @param cloudServiceConfig 云服务配置的字节数组。
     */
    public synchronized void updateCloudCtrlServiceConfigs(byte[] cloudServiceConfig) {
        Logger2.info(TAG, "updateCloudCtrlServiceConfigs");
        // Holds the same instance lock as getCloudCtrlServiceConfigs while native applies the new
        // configuration bytes.
        nativeUpdateCloudCtrlServiceConfigs(cloudServiceConfig);
    }

    private native void nativeUpdateCloudCtrlServiceConfigs(byte[] cloudServiceConfig);

    /**
     * 更新服务参数。
     *
     * @param clientId          客户端ID。
     * @param serviceId         服务ID。
     * @param updateServiceParam 服务参数更新对象。
     */
    public void updateService(String clientId, String serviceId, IPCParam.UpdateServiceParam updateServiceParam) {
        // The log shows app data only by its byte length, taken through ByteString.size, alongside
        // the other fields. The whole parameter then goes to native as protobuf bytes.
        Logger2.info(TAG, "updateServiceParam: " +
                "\ndiscType[" + updateServiceParam.getDiscType() + "]," +
                "\nupdateAppData:[" + updateServiceParam.getUpdateAppData() + "]," +
                "\nappDataLength[" + updateServiceParam.getAppData().size() + "]," +
                "\nupdateType[" + updateServiceParam.getUpdateType() + "], " +
                "\nadvModeScreenOff["+ updateServiceParam.getAdvModeScreenOff() +"]");
        nativeUpdateService(clientId, serviceId, updateServiceParam.toByteArray());
    }

    private native void nativeUpdateService(String clientId, String serviceId, byte[] updateServiceParam);

}
