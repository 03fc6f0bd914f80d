/*
 * Looks up a system binder service by name through the hidden ServiceManager class, using
 * reflection, and wraps it as a NetControl. If the binder is in this process and already
 * implements NetControl, it is used directly; otherwise a Proxy2 is built around it. The
 * constructor throws when the reflective lookup fails or no service is registered under the name.
 */
package net.jalrorex.aidl;

import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

public final class NetControlManager {
    public NetControl service;
    public static NetControlManager instance = null;

    public NetControlManager() throws Exception {
        service = null;
        Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
        Method getService = ServiceManager.getMethod("getService", String.class);
        // getService is static, so invoke ignores the receiver argument passed to it.
        IBinder binder = (IBinder) getService.invoke(ServiceManager, "netcontrol");
        if (binder == null) {
            throw new Exception("cannot get service: netcontrol");
        }
        int base = NetControl.Stub.transactionBase;
        IInterface iface = binder.queryLocalInterface("com.micar.netcontrol.INetControl");
        NetControl stub = null;
        if (iface == null || !(iface instanceof NetControl)) {
            NetControl.Stub.Proxy2 proxy = new NetControl.Stub.Proxy2();
            proxy.remote = binder;
            stub = proxy;
        } else {
            stub = (NetControl) iface;
        }
        service = stub;
    }
}
