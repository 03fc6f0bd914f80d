/*
 * Links client processes to a native runtime and hosts the permission checks that operate on
 * serialized protobuf parameters. Each pid that registers a binder callback gets a native proxy id
 * from createSdkProxy. The pid, proxy id, callback and death recipient are kept in four maps that
 * are only touched under the class lock. Messages flow from a pid to the runtime through
 * onReceiveFromSdk, and back from a proxy id to the client through its callback in sendToSdk. The
 * check methods parse their input bytes and delegate to PermissionChecker2 or IdmSecurityManager,
 * answering 0, false, a blocked result or an empty array when parsing or checking fails.
 */
package com.xiaomi.mi_connect_service;

import android.content.Context;
import android.os.IBinder;
import android.util.ArrayMap;

import app.ble3.Logger2;
import casting.permission.IdmSecurityManager;
import casting.permission.PermissionChecker2;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.idm.IBinderCpp2CppCallback;
import com.xiaomi.idm.api.proto.IDMServiceProto;
import com.xiaomi.idm.compat.proto.IPCParam;
import com.xiaomi.mi_connect_service.proto.IDMSecurityManagerProto;
import com.xiaomi.miconnect.security.network.model.CheckPermByBlockLstParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkProxyManagerJni {
    private static final String TAG = "SdkProxyManagerJni";

    /**
     * Status codes returned by sendToSdk: 0 when the callback took the message, -1 when no
     * callback is stored for the proxy id or the binder call threw.
     */
    private static final int SEND_SUCCESS = 0;
    private static final int SEND_FAILURE = -1;

    /**
     * this map store pid to proxy_id mapping
     */
    private static Map<Integer, Integer> pid_to_proxy_id_map = new ArrayMap();

    /**
     * this map store proxy_id to sdk pid mapping
     */
    private static Map<Integer,Integer> proxy_id_to_pid_map = new ArrayMap();
    /**
     * this map store proxy_id to callback mapping
     */
    private static Map<Integer, IBinderCpp2CppCallback> proxy_id_to_callback_map = new ArrayMap();
    /**
     * this map store proxy_id to recipient mapping
     */
    private static Map<Integer, IBinder.DeathRecipient> proxy_id_to_recipient_map = new ArrayMap();

    public static native void init();
    public static native void deinit();

    /**
     * create and add current instance with pid to global
     * @param pid
     * @param uid
     * @return proxy_id
     */
    public static native int createSdkProxy(int pid, int uid);

    /**
     * delete current instance of proxy_id in global
     * @param proxy_id
     */
    public static native void destroySdkProxy(int proxy_id);

    /**
     * register callback from SDK
     * @param pid
     * @param cpp2CppCallback
     */
    public static void setCallback(int pid, int uid, IBinderCpp2CppCallback cpp2CppCallback) {
        // The existing registration for this pid is removed first, so its native proxy is
        // destroyed before a new one is created; a null callback only unregisters.
        if (cpp2CppCallback != null) {
            unregisterCallback(pid);
            registerCallback(pid, uid, cpp2CppCallback);
        } else {
            unregisterCallback(pid);
        }
    }

    /**
     * register callback from SDK and create proxy at runTime
     * @param pid
     * @param callback
     */
    public static void registerCallback(int pid, int uid, IBinderCpp2CppCallback callback) {
        if (callback == null) {
            Logger2.d(TAG,"registerCallback: callback==null");
            return;
        }

        // create and get proxy instance
        int proxy_id = createSdkProxy(pid, uid);
        // A negative id from createSdkProxy counts as failure and nothing is stored, so later
        // sendToRuntime calls for this pid are dropped.
        if (proxy_id < 0) {
            Logger2.d(TAG,"registerCallback: proxy_id<0");
            return;
        }

        // Captures pid, proxy_id and uid. When the client's binder dies, binderDied removes the
        // registration by pid, which also unlinks it and destroys the native proxy.
        IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
            @Override
            public final void binderDied() {
                int errorPid = pid;
                unregisterCallback(errorPid);
                Logger2.e(TAG, "unregisterCallback: proxy_id=" + proxy_id + ", pid=" + errorPid + ", uid=" + uid);
            }
        };

        // add subject and observer pair to global
        synchronized(SdkProxyManagerJni.class) {
            // ArrayMap is not synchronized, so all four entries are written together under the
            // class lock. They are stored before linkToDeath so the catch path below can find them
            // again through unregisterCallback.
            pid_to_proxy_id_map.put(pid, proxy_id);
            proxy_id_to_pid_map.put(proxy_id, pid);
            proxy_id_to_callback_map.put(proxy_id, callback);
            proxy_id_to_recipient_map.put(proxy_id, recipient);
        }

        try {
            // linkToDeath throws if the client's binder is already dead; the catch then rolls back
            // the entries and the native proxy created above.
            callback.asBinder().linkToDeath(recipient, 0);
            Logger2.e(TAG, "registerCallback success: proxy_id=" + proxy_id + ", pid=" + pid + ", uid=" + uid);
        } catch (Exception e) {
            unregisterCallback(pid);
            Logger2.exception(TAG, "unregisterCallback: proxy_id=" + proxy_id + ", pid=" + pid + ", uid=" + uid, e);
        }
    }

    /**
     * unregister callback from SDK and destroy proxy at runTime
     * @param pid
     */
    public static void unregisterCallback(int pid) {
        int proxy_id;
        IBinder.DeathRecipient recipient;
        IBinderCpp2CppCallback cpp2CppCallback;

        synchronized (SdkProxyManagerJni.class) {
            Integer value = pid_to_proxy_id_map.get(pid);
            if (value == null) {
                Logger2.d(TAG,"unregisterCallback error: pid="+pid+", proxy_id == null");
                return;
            }
            proxy_id = value;

            // Entries are removed before the null checks. A repeated or concurrent call for the
            // same pid therefore finds no mapping and returns at the top, so the unlink and
            // destroy below run at most once per registration.
            pid_to_proxy_id_map.remove(pid);
            proxy_id_to_pid_map.remove(proxy_id);

            cpp2CppCallback = proxy_id_to_callback_map.remove(proxy_id);
            recipient = proxy_id_to_recipient_map.remove(proxy_id);

            // If either lookup was empty, the maps are already cleared and the method returns
            // without unlinking or calling destroySdkProxy.
            if (cpp2CppCallback == null) {
                Logger2.d(TAG,"unregisterCallback error: pid="+pid+", cpp2CppCallback == null");
                return;
            }
            if (recipient == null) {
                Logger2.d(TAG,"unregisterCallback error: pid="+pid+", recipient == null");
                return;
            }
        }

        // Done outside the lock, so the class lock is not held across the binder unlink or the
        // native destroy.
        cpp2CppCallback.asBinder().unlinkToDeath(recipient, 0);

        // destroy proxy instance
        destroySdkProxy(proxy_id);

        Logger2.e(TAG,"unregisterCallback success: proxy_id="+proxy_id+", pid="+pid);
    }

    /**
     * send BinaryMessage to runtime from SDK by callback
     * @param pid
     * @param data
     */
    public static void sendToRuntime(int pid, byte[] data) {
        int proxy_id;
        synchronized(SdkProxyManagerJni.class) {
            // An unknown pid drops the message with only a debug log; the caller gets no error.
            Integer value = pid_to_proxy_id_map.get(pid);
            if (value == null) {
                Logger2.d(TAG,"sendToRuntime error: pid="+pid+", proxy_id == null");
                return;
            }
            proxy_id = value;
        }

        // The native call runs outside the lock, after the proxy id has been copied out of the
        // map.
        onReceiveFromSdk(proxy_id, data);
        Logger2.d(TAG,"onReceiveFromSdk: proxy_id="+proxy_id+", pid="+pid);
    }

    /**
     * native method
     * @param proxy_id - id of proxy
     * @param data - message to runtime
     */
    public static native void onReceiveFromSdk(int proxy_id, byte[] data);

    /**
     * send BinaryMessage to sdk from runtime
     * @param proxy_id
     * @param data
     * @return SEND_SUCCESS or SEND_FAILURE
     */
    public static int sendToSdk(int proxy_id, byte[] data) {
        IBinderCpp2CppCallback callback;

        synchronized(SdkProxyManagerJni.class) {
            IBinderCpp2CppCallback value = proxy_id_to_callback_map.get(proxy_id);
            if (value == null) {
                Logger2.d(TAG,"sendToSdk failed: proxy_id="+proxy_id+", callback == null");
                return SEND_FAILURE;
            }
            callback = value;
        }

        // onMessage is a binder call into the client process. It is made outside the lock so that
        // waiting on it does not hold up registration or other sends.
        try {
            callback.onMessage(data);
            Logger2.d(TAG,"sendToSdk success: proxy_id="+proxy_id);
            return SEND_SUCCESS;
        } catch (Exception e) {
            Logger2.exception(TAG,"sendToSdk failed: proxy_id="+proxy_id, e);
            Logger2.e(TAG,"sendToSdk failed: proxy_id="+proxy_id);
            return SEND_FAILURE;
        }
    }

    /**
     * 注意, 以下为鉴权权限接口
     */
    static Context context;

    public SdkProxyManagerJni() {
    }
    static {
        // Runs on the first use of the class, including the first call to any static or native
        // method. MiConnectService.instance must therefore already be set, and its application
        // context is cached for every permission filter below.
        context = MiConnectService.instance.getApplicationContext();
    }
    /**
     * 广播类型权限过滤
     * @param bytes IDMSecurityManagerProto.filterAdvDiscTypeParam参数化序列保存的字节数组
     * @return int 能够被通过的DiscType
     */
    public static int filterAdvertisingDiscTypePermission(byte[] bytes) {
        int discType;
        int uid;
        int pid;
        IDMSecurityManagerProto.filterAdvDiscTypeParam param;
        try {
            // Malformed bytes yield 0, the same value returned when the checker throws.
            param = IDMSecurityManagerProto.filterAdvDiscTypeParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException th) {
            Logger2.exception(TAG,"filterAdvertisingDiscTypePermission_1", th);
            return 0;
        }
        discType = param.getDiscType();
        uid = param.getUid();
        pid = param.getPid();
        try {
            // Disc type, uid and pid are passed unchanged, and the checker's return value is
            // handed back as the disc type allowed to advertise.
            return PermissionChecker2.filterAdvertiseType(context, discType, uid, pid);
        } catch (Exception e) {
            Logger2.exception(TAG,"filterAdvertisingDiscTypePermission_2", e);
            return 0;
        }
    }

    /**
     * 服务发现权限过滤
     * @param bytes IDMSecurityManagerProto.filterAdvDiscTypeParam参数化序列保存的字节数组
     * @return int 能够被通过的DiscType
     */
    public static int filterDiscoveryDiscTypePermission(byte[] bytes) {
        int discType;
        int uid;
        int pid;
        IDMSecurityManagerProto.filterAdvDiscTypeParam param;
        try {
            // Discovery reuses the advertising parameter message filterAdvDiscTypeParam. Only the
            // PermissionChecker2 method differs from filterAdvertisingDiscTypePermission.
            param = IDMSecurityManagerProto.filterAdvDiscTypeParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException th) {
            Logger2.exception(TAG,"filterDiscoveryDiscTypePermission_1", th);
            return 0;
        }
        discType = param.getDiscType();
        uid = param.getUid();
        pid = param.getPid();
        try {
            return PermissionChecker2.filterDiscoveryType(context, discType, uid, pid);
        } catch (Exception e) {
            Logger2.exception(TAG,"filterDiscoveryDiscTypePermission_2", e);
            return 0;
        }
    }

    /**
     * 通信类型权限过滤
     * @param bytes IDMSecurityManagerProto.filterCommParam参数化序列保存的字节数组
     * @return int 能够被通过的CommType
     */
    public static int filterCommTypePermission(byte[] bytes) {
        int commType;
        int uid;
        int pid;
        IDMSecurityManagerProto.filterCommParam param;
        try {
            // Same shape as the disc type filters, but it parses filterCommParam and returns 0 on
            // parse failure or checker exception.
            param = IDMSecurityManagerProto.filterCommParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException th) {
            Logger2.exception(TAG,"filterCommTypePermission_1", th);
            return 0;
        }
        commType = param.getCommType();
        uid = param.getUid();
        pid = param.getPid();
        try {
            return PermissionChecker2.filterCommType(context, commType, uid, pid);
        } catch (Exception e) {
            Logger2.exception(TAG,"filterCommTypePermission_2", e);
            return 0;
        }
    }

    /**
     * BlockList API
     * @param bytes IDMSecurityManagerProto.checkPermissionByBlockListParam参数化序列保存的字节数组
     * @return byte[] IDMSecurityManagerProto.checkPermissionByBlockListResult参数化序列保存的字节数组
     */
    public static byte[] checkPermissionByBlockList(byte[] bytes) {
        IDMSecurityManagerProto.checkPermissionByBlockListParam param;
        String interfaceName;
        int commType;
        int discType;
        String clientId;
        List<String> typeList;
        int pid;
        int uid;
        boolean isDiscTypeRequired;
        try {
            param = IDMSecurityManagerProto.checkPermissionByBlockListParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            Logger2.exception(TAG,"checkPermissionByBlockList_1", e);
            try {
                // A parse failure answers with a result in which only isBlock is set to true and
                // the types stay at proto defaults, so the reply reports the request as blocked.
                return IDMSecurityManagerProto.checkPermissionByBlockListResult.newBuilder()
                        .setIsBlock(true)
                        .build().toByteArray();
            } catch (Exception e1) {
                Logger2.exception(TAG,"checkPermissionByBlockList_2", e1);
                // Only reached if building that fallback reply fails; the caller then receives a
                // zero-length array.
                return new byte[0];
            }
        }
        try {
            interfaceName = param.getInterfaceName();
            commType = param.getCommType();
            discType = param.getDiscType();
            clientId = param.getClientId();
            typeList = param.getServiceTypesList();
            pid = param.getPid();
            uid = param.getUid();
            isDiscTypeRequired = param.getIsDiscTypeRequired();

            // All eight request fields go to the blocklist checker. Its result carries the
            // permitted comm and disc types, the service types and the block flag that are copied
            // into the reply.
            CheckPermByBlockLstParam result = IdmSecurityManager.SingletonHolder.instance.checkBlockList(interfaceName, commType, discType, clientId, typeList, pid, uid, isDiscTypeRequired);

            List<String> serviceTypes = result.getServiceTypes();
            // Protobuf addAll rejects a null iterable, so a missing list is replaced by an empty
            // one.
            if (serviceTypes == null) {
                serviceTypes = new ArrayList<>();
            }

            IDMSecurityManagerProto.checkPermissionByBlockListResult responseParam = IDMSecurityManagerProto.checkPermissionByBlockListResult.newBuilder()
                    .setCommType(result.getCommType())
                    .setDiscType(result.getDiscType())
                    .addAllServiceTypes(serviceTypes)
                    .setIsBlock(result.isBlock())
                    .build();

            return responseParam.toByteArray();
        } catch (Exception e2) {
            // Any failure after parsing, including from the checker, returns an empty array
            // instead of a blocked result.
            Logger2.exception(TAG, "checkPermissionByBlockList_3", e2);
            return new byte[0];
        }
    }

    /**
     * register Callback权限校验API
     * @param bytes IDMSecurityManagerProto.checkRegisterClientIdParam参数化序列保存的字节数组
     */
    public static boolean checkRegisterClientId(byte[] bytes) {
        IDMSecurityManagerProto.checkRegisterClientIdParam param;
        String clientId;
        int pid;
        int uid;
        try {
            param = IDMSecurityManagerProto.checkRegisterClientIdParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException th) {
            // Unlike the other checks, a parse failure here returns false without logging.
            return false;
        }
        clientId = param.getClientId();
        pid = param.getPid();
        uid = param.getUid();
        try {
            // False is also returned when the checker throws, so only an explicit approval yields
            // true.
            return IdmSecurityManager.SingletonHolder.instance.checkRegisterClientId(pid, uid, clientId);
        } catch (Exception e) {
            Logger2.exception(TAG,"checkRegisterClientId", e);
            return false;
        }
	}

    /**
     * Service discoverable权限校验API
     * @param bytes IDMSecurityManagerProto.checkServiceFindableParam参数化序列保存的字节数组
     */
	public static boolean checkServiceFindable(byte[] bytes) {
        IDMSecurityManagerProto.checkServiceFindableParam param;
        String clientId;
        IPCParam.StartDiscovery startDiscoveryParamIpc;
        int pid;
        int uid;
        try {
            param = IDMSecurityManagerProto.checkServiceFindableParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException th) {
            Logger2.exception(TAG,"checkServiceFindable_1", th);
            return false;
        }
        clientId = param.getClientId();
        // The checker takes an IPC StartDiscovery message, so one is built holding only the
        // requested service types; all other fields stay at their defaults.
        startDiscoveryParamIpc = IPCParam.StartDiscovery.newBuilder()
                .addAllServiceTypes(param.getTypeList())
                .build();
        pid = param.getPid();
        uid = param.getUid();
        try {
            return IdmSecurityManager.SingletonHolder.instance.checkServiceFindable(clientId, startDiscoveryParamIpc, pid, uid);
        } catch (Exception e) {
            Logger2.exception(TAG,"checkServiceFindable_2", e);
            return false;
        }
    }

    /**
     * Service registrable权限校验API
     * @param bytes IDMSecurityManagerProto.checkServiceRegistrableParam参数化序列保存的字节数组
     */
    public static boolean checkServiceRegistrable(byte[] bytes) {
        IDMSecurityManagerProto.checkServiceRegistrableParam param;
        String clientId;
        IDMServiceProto.IDMService service;
        IPCParam.RegisterService registerParamIpc;
        int pid;
        int uid;
        try {
            param = IDMSecurityManagerProto.checkServiceRegistrableParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            // Parse failure denies registration without logging.
            return false;
        }
        clientId = param.getClientId();
        // Only the service type arrives in the request, so a minimal IDMService with just that
        // type is wrapped in a RegisterService message for the checker.
        service = IDMServiceProto.IDMService.newBuilder()
                .setType(param.getType())
                .build();
        registerParamIpc = IPCParam.RegisterService.newBuilder()
                .setServiceProto(service)
                .build();
        pid = param.getPid();
        uid = param.getUid();
        try {
            return IdmSecurityManager.SingletonHolder.instance.checkServiceRegistrable(clientId, registerParamIpc, pid, uid);
        } catch (Exception e) {
            Logger2.exception(TAG,"checkServiceRegistrable", e);
            return false;
        }
    }

    /**
     * 包名signature校验API
     * @param bytes IDMSecurityManagerProto.checkPkgSignatureParam参数化序列保存的字节数组
     */
    public static boolean checkPkgSignature(byte[] bytes) {
        IDMSecurityManagerProto.checkPkgSignatureParam param;
        int pid;
        int uid;
        try {
            param = IDMSecurityManagerProto.checkPkgSignatureParam.parseFrom(bytes);
        } catch (InvalidProtocolBufferException e) {
            return false;
        }
        pid = param.getPid();
        uid = param.getUid();
        try {
            // Only pid and uid are checked; a parse failure or checker exception gives false.
            return IdmSecurityManager.SingletonHolder.instance.checkPkgSignature(pid, uid);
        } catch (Exception e) {
            Logger2.exception(TAG,"checkPkgSignature", e);
            return false;
        }
    }
}
