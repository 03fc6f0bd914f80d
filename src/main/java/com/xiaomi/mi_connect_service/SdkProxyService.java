/*
 * Binder service that hands each caller's callback to the native layer, keyed by the calling pid
 * and uid.
 */
package com.xiaomi.mi_connect_service;

import android.os.Binder;
import android.os.RemoteException;

import com.xiaomi.idm.IBinderCpp2Cpp;
import com.xiaomi.idm.IBinderCpp2CppCallback;

public final class SdkProxyService extends IBinderCpp2Cpp.Stub {

    public static volatile SdkProxyService instance;

    @Override
    public final void registerCallback(IBinderCpp2CppCallback _arg) throws RemoteException {
        // Read during the incoming call, where Binder reports the remote caller.
        SdkProxyManagerJni.setCallback(Binder.getCallingPid(), Binder.getCallingUid(), _arg);
    }
}
