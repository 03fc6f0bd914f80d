/*
 * Chooses native API version 1 or 2 for one client or server from the SDK version code it is
 * given, then routes calls to the shared IDMNative instance to match. The base constructor maps 0,
 * or any code up to 1005000, to version 1, and anything above to version 2. Each subclass creates
 * a v1 binder callback only when the version is 1; for version 2 that callback stays null.
 * NativeClientWrapper handles client unregistration, and NativeServerWrapper handles advertising,
 * event results and server unregistration.
 */
package com.xiaomi.idm;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;

import app.ble3.Logger2;

public class IDMNativeWrapper {
    private static final String TAG = "IDMNativeWraper";

    /**
     * The native API version in use, always 1 or 2 after construction. This is not the SDK version
     * code passed in.
     */
    public final int version;
    public final IDMNative nativeInstance;
    public final String clientId;

    public IDMNativeWrapper(int version, String clientId) {
        this.clientId = clientId;
        nativeInstance = IDMNative.getInstance();
        Logger2.d(TAG, "Id[" + this.clientId + "]: checkVersion");
        Logger2.v(TAG, "Id[" + this.clientId + "]: checkVersion: \n" + "sdkVersionCode[" + version + "]");

        int nativeVersion = 1;
        if (version == 0) {
            Logger2.d(TAG, "Id[" + this.clientId + "]: checkVersion: sdk version is not set, Use Native V1");
        } else {
            // Worked values: 1005000 gives 1, 1005001 gives 2, and any negative code gives 1.
            nativeVersion = version > 1005000 ? 2 : 1;
            Logger2.d(TAG, "Id[" + this.clientId + "]: checkVersion, Use Native [V" + nativeVersion + "]");
        }
        this.version = nativeVersion;
    }

    public static final class NativeClientWrapper extends IDMNativeWrapper {
        private static final String TAG = "IDMNativeWraper-Client";

        public final IIDMClient client;
        public final IDMClientCallbackV1 v1Callback;

        /**
         * client must be non-null, since getClientId is called on it in the super call. super runs
         * first, so this.version is already decided when the callback choice is made.
         */
        public NativeClientWrapper(int version, IIDMClient client) {
            super(version, client.getClientId());
            this.client = client;

            IDMClientCallbackV1 v1Callback = null;
            // Under version 2, v1Callback stays null; nothing here reads it in that case.
            if (this.version == 1) {
                Logger2.d(TAG, "Id[" + clientId + "]: initCallbackForServiceManagerV1: init v1 callback");
                v1Callback = new IDMClientCallbackV1(this);
            }
            this.v1Callback = v1Callback;
        }

        /**
         * Version 1 unregisters through the v1 native call, and any other version through the V2
         * call.
         */
        public void unregisterIDMClient() {
            if (version == 1) {
                nativeInstance.unregisterIDMClient(clientId);
            } else {
                nativeInstance.unregisterIDMClientV2(clientId);
            }
        }
    }

    public static final class NativeServerWrapper extends IDMNativeWrapper {
        private static final String TAG = "IDMNativeWraper-Server";

        public final IDMServiceProcCallbackV1 v1Callback;
        public final ManagerCallback serviceCallback;

        public NativeServerWrapper(int version, ManagerCallback serviceCallback) {
            // serviceCallback must be non-null, because its client id is read before anything
            // else.
            super(version, serviceCallback.getClientId());
            this.serviceCallback = serviceCallback;

            IDMServiceProcCallbackV1 v1Callback = null;
            if (this.version == 1) {
                Logger2.d(TAG, "use native V1, init V1 callback");
                v1Callback = new IDMServiceProcCallbackV1(this);
            }
            this.v1Callback = v1Callback;
        }

        /**
         * V1 passes only the service id, the serialized service and v1Callback, and ignores
         * method, timeout, announceInterval, appParam and scanResponse. V2 passes clientId and
         * every argument. The id returned is what stopAdvertising expects; the initial "" is
         * returned only if version were neither 1 nor 2.
         */
        public String startAdvertising(IDMServiceProto.IDMService service, int method, int timeout, int announceInterval, IDMServiceProto.AppParam appParam, ByteString scanResponse) {
            String advertisingId = "";
            switch (this.version) {
                case 1:
                    Logger2.d(TAG, "startAdvertising V1");
                    advertisingId = this.nativeInstance.startAdvertisingIDM(service.getServiceId(), service.toByteArray(), this.v1Callback);
                    break;
                case 2:
                    Logger2.d(TAG, "startAdvertising V2");
                    advertisingId = nativeInstance.startAdvertising(clientId, service, method, timeout, announceInterval, appParam, scanResponse);
                    break;
            }
            return advertisingId;
        }

        /**
         * Unlike client unregistration, the same native call is used for both versions.
         */
        public void unregisterIDMServer() {
            nativeInstance.unregisterIDMServer(clientId);
        }

        public void subscribeEventResult(IDMServiceProto.IDMEventResult result) {
            nativeInstance.subscribeEventResult(clientId, result);
        }

        /**
         * advertisingId should be the value startAdvertising returned. V1 stops by that id alone,
         * while V2 also passes clientId.
         */
        public void stopAdvertising(String advertisingId) {
            switch (this.version) {
                case 1:
                    Logger2.d(TAG, "stopAdvertising V1");
                    nativeInstance.stopAdvertisingIDM(advertisingId);
                    break;
                case 2:
                    Logger2.d(TAG, "stopAdvertising V2");
                    nativeInstance.stopAdvertising(clientId, advertisingId);
                    break;
            }
        }
    }
}
