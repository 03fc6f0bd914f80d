/*
 * Publishes a binder service named universal_feature_manager_service whose getErrMsgMap returns a
 * Bundle of error codes mapped to messages. onStart builds the ServiceManager stub with the
 * service context and publishes it. dump forwards to the stub once that has happened. Each
 * getErrMsgMap call rebuilds the Bundle from scratch, first from the Java error-code tables and
 * then from the native table, so nothing is cached between calls.
 */
package com.xiaomi.continuity;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.xiaomi.continuity.errorcode.CommonErrorCode;
import com.xiaomi.continuity.errorcode.MultiPublisherErrorCode;
import com.xiaomi.continuity.errorcode.NetBusErrorCode;
import com.xiaomi.continuity.errorcode.NetworkingErrorCode;
import com.xiaomi.continuity.errorcode.TransErrorCode;
import com.xiaomi.continuity.nativelib.ContinuityRuntimeNative;
import com.xiaomi.continuity.netbus.appinfo.PermissionUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class UniversalFeatureManagerService extends ContinuityService {
    private static final String TAG = "UniversalFeatureManagerService";

    private ServiceManager mServiceManager;

    public static class ServiceManager extends IUniversalFeatureManager.Stub {

        private final Context mContext;

        public ServiceManager(Context context) {
            mContext = context;
        }

        public void dump(PrintWriter pw) {
        }

        /**
         * Tables are merged in a fixed order with putAll, so a key present in more than one table
         * keeps the value from the later one; native entries come last with their Integer keys
         * turned to decimal strings, so they override any Java entry with the same key.
         */
        private Bundle loadErrMsgMap() {
            Bundle errMsgMap = new Bundle();
            errMsgMap.putAll(CommonErrorCode.getErrorCodeMap());
            errMsgMap.putAll(PermissionUtil.getErrorCodeMap());
            errMsgMap.putAll(TransErrorCode.getErrorCodeMap());
            errMsgMap.putAll(NetworkingErrorCode.getErrorCodeMap());
            errMsgMap.putAll(MultiPublisherErrorCode.getErrorCodeMap());
            errMsgMap.putAll(NetBusErrorCode.getErrorCodeMap());

            HashMap<Integer, String> msgMap = new HashMap<>();
            // msgMap is handed to the native call to fill and read only afterwards; if it stays
            // empty, the Bundle holds just the Java entries.
            ContinuityRuntimeNative.nativeGetErrMsgMaps(msgMap);
            for (Map.Entry<Integer, String> entry : msgMap.entrySet()) {
                errMsgMap.putString(entry.getKey().toString(), entry.getValue());
            }
            return errMsgMap;
        }

        @Override
        public Bundle getErrMsgMap() throws RemoteException {
            return loadErrMsgMap();
        }
    }

    public UniversalFeatureManagerService(ContinuityServiceManagerImpl serviceMgr, Context context) {
        super(serviceMgr, context);
    }

    @Override
    public void onStart() {
        super.onStart();

        mServiceManager = new ServiceManager(mContext);

        publishBinderService("universal_feature_manager_service", mServiceManager);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        // mServiceManager is set only in onStart, so a dump before start writes nothing.
        if (mServiceManager != null) {
            mServiceManager.dump(pw);
        }
    }
}
