/*
 * Watches the device's Wi-Fi hotspot through hidden WifiManager soft-AP APIs reached by
 * reflection, and passes its events to registered IApChangeCallback listeners. A lazily created
 * singleton builds two dynamic proxies for WifiManager$SoftApCallback. One turns info and
 * client-list updates into frequency, client-connected, client-lost and client-count
 * notifications. The other copies the first capability report into SoftApCapability. The system
 * callback is registered when the first listener arrives and unregistered when the last one
 * leaves. Later listeners are replayed the cached frequency and clients. mCallbacks and mClients
 * each act as their own lock.
 */
package com.ixleria.wifi.ap;

import android.content.Context;
import android.net.MacAddress;
import android.net.wifi.WifiManager;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.Build;
import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.netbus.utils.ReflectUtil;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

//热点接口调用函数封装
public final class ApChangeWrapper {
    /**
     * Volatile so the double-checked locking in get publishes a fully built instance.
     */
    private static volatile ApChangeWrapper sInstance;
    /**
     * Listeners in registration order; also the lock held while events are dispatched and while a
     * late listener is replayed.
     */
    private final ArrayList<IApChangeCallback> mCallbacks = new ArrayList<>();
    /**
     * MAC addresses last reported as connected. Guard it by synchronizing on the list itself. It
     * is rebuilt on every client-list report and cleared on the first register and the last
     * unregister.
     */
    private final ArrayList<MacAddress> mClients = new ArrayList<>();
    private final WifiManager mWifiManager;
    /**
     * Stays null if the platform callback class can't be found or the proxy fails, and then
     * register and unregister never touch the system.
     */
    private Object mSoftApCallback;
    private Object mSoftApCapabilityCallback;

    private static final String CLASS_NAME_SOFTAP_CALLBACK = "android.net.wifi.WifiManager$SoftApCallback";
    private static final String METHOD_NAME_REGISTER_CALLBACK = "registerSoftApCallback";
    private static final String METHOD_NAME_UNREGISTER_CALLBACK = "unregisterSoftApCallback";
    private static final String CLASS_NAME_SOFTAP_CAPABILITY = "android.net.wifi.SoftApCapability";
    /**
     * Set after any registration attempt, even one whose exception was only logged, so repeated
     * calls register once.
     */
    private boolean mCapabilityCallbackRegistered = false;
    /**
     * Last frequency read from an info update: 0 before any update, -1 when the field couldn't be
     * read; register replays only positive values.
     */
    private int mFreq = 0;
    /**
     * Stays empty on builds where the instance identifier isn't read.
     */
    private String mIfaceName = "";

    /**
     * On newer builds both registrations deliver callbacks on this one thread, so events arrive
     * one at a time and in order.
     */
    public static Executor getApExecutor() {
        return SApExecutorHolder.sApExecutor;
    }

    /**
     * Holder idiom: the executor thread is created on the first getApExecutor call, not when the
     * outer class loads.
     */
    public static final class SApExecutorHolder {
        static final Executor sApExecutor = Executors.newSingleThreadExecutor();

        private SApExecutorHolder() {}
    }
    /**
     * Builds both proxies up front but registers nothing; registration waits for register or
     * registerCapabilityCallback.
     */
    private ApChangeWrapper(@NonNull Context context){
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        createSoftApCallback();
        createSoftApCapabilityCallback();
    }

    /**
     * Invocation handler for the capability proxy; it acts only on onCapabilityChanged.
     */
    public class SoftApCapabilityCallbackProxy implements InvocationHandler {
        private static final String METHOD_NAME_CAPABILITY_CHANGED =
                "onCapabilityChanged";
        private static final String METHOD_NAME_HASH_CODE = "hashCode";

        /**
         * Set before the copy is tried, so only the first report is handled even if copying it
         * fails.
         */
        private boolean mCapabilityFetched = false;

        /**
         * Synchronized so two concurrent reports can't both pass the check-and-set.
         */
        private synchronized void callSelfCallbackUpdateSoftApCapability(@NonNull Object[] args) {
            if (mCapabilityFetched) return;
            mCapabilityFetched = true;

            try {
                // Copies args[0] with SoftApCapability's copy constructor, found by reflection,
                // and hands the copy to SoftApCapability.updateSoftApCapabilityData.
                Class capabilityClass = Class.forName(CLASS_NAME_SOFTAP_CAPABILITY);
                Constructor constructor = capabilityClass.getConstructor(capabilityClass);

                Object capabilityObject = constructor.newInstance(args[0]);
                SoftApCapability.updateSoftApCapabilityData(capabilityObject);

            } catch (Exception e) {
                LogHelper.e(e);
            }
        }
        /**
         * hashCode is answered by the handler so the proxy has a stable hash; every other method
         * returns null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case METHOD_NAME_HASH_CODE:
                    return this.hashCode();
                case METHOD_NAME_CAPABILITY_CHANGED:
                    callSelfCallbackUpdateSoftApCapability(args);
                    return null;
            }
            return null;
        }
    }
    /**
     * Uses the same SoftApCallback interface as the main proxy but a separate handler, and is
     * registered on its own by registerCapabilityCallback.
     */
    private void createSoftApCapabilityCallback() {
        try {
            // 创建动态代理 SoftApCallback
            Class cls = Class.forName(CLASS_NAME_SOFTAP_CALLBACK);
            Class[] callbackCls = new Class[]{cls};

            mSoftApCapabilityCallback = Proxy.newProxyInstance(
                    ApChangeWrapper.class.getClassLoader(),
                    callbackCls,
                    new SoftApCapabilityCallbackProxy()
            );


        }
        catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Handler for the main proxy; it turns platform callbacks into listener notifications and
     * updates the cached state.
     */
    public class SoftApCallbackProxy implements InvocationHandler {
        private static final String METHOD_NAME_INFO_CHANGED = "onInfoChanged";
        private static final String METHOD_NAME_NUM_CLIENT_CHANGED = "onNumClientsChanged";
        private static final String METHOD_NAME_CAPABILITY_CHANGED = "onCapabilityChanged";
        private static final String METHOD_NAME_HASH_CODE = "hashCode";

        /**
         * Name of the newer callback that reports the full client list rather than a count.
         */
        private static final String  METHOD_NAME_NUM_CLIENT_CHANGED_R
                = "onConnectedClientsChanged";

        private static final String CLASS_SOFTAP_INFO = "android.net.wifi.SoftApInfo";
        /**
         * Private platform field names, read through ReflectUtil because the classes aren't public
         * API.
         */
        private static final String FIELD_SOFTAP_INFO_FREQUENCY = "mFrequency";
        private static final String FIELD_SOFTAP_INFO_IDENTIFIER = "mApInstanceIdentifier";

        private static final String CLASS_WIFI_CLIENT = "android.net.wifi.WifiClient";
        private static final String FIELD_WIFI_CLIENT_MAC_ADDRESS = "mMacAddress";

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
                case METHOD_NAME_HASH_CODE:
                    return this.hashCode();
                case METHOD_NAME_INFO_CHANGED:
                    callSelfCallbackInfoChanged(args);
                    return null;
                case METHOD_NAME_NUM_CLIENT_CHANGED:
                    callSelfCallbackNumClientChanged((Integer) args[0]);
                    return null;
                case METHOD_NAME_NUM_CLIENT_CHANGED_R:
                    // The client-list callback is ignored unless Build.greaterOrEqual(SDK_28_P)
                    // holds.
                    if (Build.greaterOrEqual(Build.SDK_28_P)) {
                        callSelfCallbackNumClientChangedR(args);
                    }
                    return null;
            }
            return null;
        }

        /**
         * Accepts either a single info object or a list, and uses only the list's first element.
         * An empty list returns without changing any state.
         */
        private void callSelfCallbackInfoChanged(@NonNull Object[] args) {
            try {
                Object infoObj;
                if (args[0] instanceof List) {
                    if (((List) args[0]).isEmpty()) {
                        LogHelper.i("got a empty list");
                        return;
                    }
                    LogHelper.v("got a list");
                    infoObj = ((List) args[0]).get(0);
                } else {
                    LogHelper.v("got a SoftApInfo");
                    infoObj = args[0];
                }
                Integer freq = (Integer)
                        ReflectUtil.getObjectFieldWithGivenClassName(CLASS_SOFTAP_INFO,
                                FIELD_SOFTAP_INFO_FREQUENCY, infoObj);
                // -1 marks a frequency that couldn't be read; it is still stored, which turns off
                // register's replay.
                int value = -1;
                if (freq != null) {
                    value = freq.intValue();
                }

                String ifacename = "";
                if (Build.greater(Build.SDK_30_R)) {
                    ifacename = (String) ReflectUtil.getObjectFieldWithGivenClassName(CLASS_SOFTAP_INFO,
                            FIELD_SOFTAP_INFO_IDENTIFIER, infoObj);
                }

                LogHelper.i("freq = %d, ifaceName = %s", value, ifacename);

                // Listeners are told only about positive frequencies, but the cache is always
                // overwritten. For example, 5180 from interface "x" first calls
                // onApFreqChanged(5180, "x") and then sets mFreq to 5180.
                if (value > 0) {
                    notifyFreqChanged(ApChangeWrapper.this, value, ifacename);
                }
                setFreq(ApChangeWrapper.this, value);
                setIfaceName(ApChangeWrapper.this, ifacename);
            }
            catch (Exception e) {
                LogHelper.e(e);
            }
        }

        /**
         * The count arrives boxed from the proxy; it is unboxed here and passed straight to every
         * listener.
         */
        private void callSelfCallbackNumClientChanged(int numClients) {
            notifyClientCountChanged(ApChangeWrapper.this, numClients);
        }
        /**
         * The argument layout differs by build: older builds pass one argument, the list, and
         * newer builds pass two, with the list second. Any other count leaves list null and only
         * logs.
         */
        private void callSelfCallbackNumClientChangedR(@NonNull Object[] args) {
            List list = null;
            if (Build.less(Build.SDK_33_T)) {
                if (args.length == 1) {
                    list = (List) args[0];
                }
            }
            else {
                if (args.length == 2) {
                    list = (List) args[1];
                }
            }

            if (list == null) {
                LogHelper.e("list is null");
                return;
            }
            LogHelper.d("clientList: %s", list.toString());

            // The old set is copied under the lock and compared outside it, so listener callbacks
            // never run while mClients is held.
            ArrayList cloneList;
            synchronized (getClients(ApChangeWrapper.this)) {
                cloneList = (ArrayList) getClients(ApChangeWrapper.this).clone();
            }

            // cloneList becomes the new set, and disConnectList starts as every old client and
            // loses each one still reported. Old [A,B] with report [B,C] fires C connected, then A
            // lost, and stores [B,C].
            ArrayList<MacAddress> disConnectList = (ArrayList<MacAddress>)cloneList.clone();
            list.forEach(wifiClientObj -> {
                try {
                    MacAddress clientMac = (MacAddress)
                            ReflectUtil.getObjectFieldWithGivenClassName(CLASS_WIFI_CLIENT,
                                    FIELD_WIFI_CLIENT_MAC_ADDRESS, wifiClientObj);

                    LogHelper.i("mac : %s", PrivacyUtils.encryptMacAddr(clientMac));

                    // A MAC listed twice is found in cloneList the second time, so it isn't
                    // announced twice.
                    if (cloneList.contains(clientMac)) {
                        disConnectList.remove(clientMac);
                    }
                    else {
                        cloneList.add(clientMac);
                        // 有新的连接
                        notifyClientConnected(ApChangeWrapper.this, clientMac);
                    }
                }
                catch (Exception e) {
                    // A client whose MAC can't be read is skipped; if it was known before, it
                    // stays in disConnectList and is reported lost.
                    LogHelper.e(e);
                }
            });

            for (MacAddress device: disConnectList) {
                notifyClientLost(ApChangeWrapper.this, device);
                cloneList.remove(device);
            }
            //更新当前macList，用synchronized保护
            synchronized (getClients(ApChangeWrapper.this)) {
                // Clear and addAll happen under one lock, so readers never see a half-replaced
                // list.
                getClients(ApChangeWrapper.this).clear();
                getClients(ApChangeWrapper.this).addAll(cloneList);
            }
        }

    }

    /**
     * Double-checked locking. The context is used only by the call that creates the instance;
     * later contexts are ignored.
     */
    public static ApChangeWrapper get(@NonNull Context context) {
        if (sInstance == null) {
            synchronized (ApChangeWrapper.class) {
                if (sInstance == null) {
                    sInstance = new ApChangeWrapper(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the live list, not a copy; callers must synchronize on it.
     */
    public static ArrayList getClients(ApChangeWrapper instance) {
        return instance.mClients;
    }

    /**
     * Static accessors that let the inner proxy handlers reach the outer instance's state and
     * dispatch methods.
     */
    public static void setFreq(ApChangeWrapper apChangeWrapper, int freq) {
        apChangeWrapper.mFreq = freq;
    }

    public static void setIfaceName(ApChangeWrapper apChangeWrapper, String name) {
        apChangeWrapper.mIfaceName = name;
    }

    public static void notifyCallbackClientConnected(IApChangeCallback callback, MacAddress clientMac) {
        onRegisterClientConnected(callback, clientMac);
    }
    public static void notifyClientConnected(ApChangeWrapper instance,MacAddress address) {
        instance.onApClientConnected(address);
    }

    public static void notifyClientLost(ApChangeWrapper instance, MacAddress address) {
        instance.onApClientLost(address);
    }

    public static void notifyClientCountChanged(ApChangeWrapper instance, int numClients) {
        instance.onApClientChanged(numClients);
    }

    public static void notifyFreqChanged(ApChangeWrapper instance, int freq, String ifaceName) {
        instance.onApFreqChanged(freq, ifaceName);
    }

    /**
     * Delivers one connected-client event to a single listener rather than to all of them.
     */
    private static void onRegisterClientConnected(IApChangeCallback callback, MacAddress address) {
        callback.onApClientConnected(address);
    }
    /**
     * Listeners run while mCallbacks is locked, so register and unregister on other threads wait
     * until dispatch ends. The same pattern holds for the dispatch methods below.
     */
    private void onApClientChanged(int num) {
        synchronized (mCallbacks) {
            for (IApChangeCallback ApChangeCallback : mCallbacks) {
                ApChangeCallback.onApClientChanged(num);
            }
        }
    }

    private void onApClientConnected(@NonNull MacAddress address) {
        synchronized (mCallbacks) {
            for (IApChangeCallback apChangeCallback : mCallbacks) {
                apChangeCallback.onApClientConnected(address);
            }
        }
    }

    private void onApClientLost(@NonNull MacAddress address) {
        synchronized (mCallbacks) {
            for (IApChangeCallback apChangeCallback : mCallbacks) {
                apChangeCallback.onApClientLost(address);
            }
        }
    }

    private void onApFreqChanged(int freq, String ifaceName) {
        synchronized (mCallbacks) {
            for (IApChangeCallback apChangeCallback : mCallbacks) {
                apChangeCallback.onApFreqChanged(freq, ifaceName);
            }
        }
    }

    /**
     * Older signature (callback, Handler); the null Handler is passed as the second argument.
     */
    private void registerSystemCallback() {
        try {
            //registerSoftApCallback(SoftApCallback callback, Handler handler)
            Class[] paramTypes = new Class[] {Class.forName(CLASS_NAME_SOFTAP_CALLBACK),
                    Handler.class
            };

            ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_REGISTER_CALLBACK, paramTypes, mSoftApCallback, null);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Newer signature (Executor, callback), using the shared single-thread executor.
     */
    private void registerSystemCallbackR() {
        try {
            //registerSoftApCallback(Executor executor, SoftApCallback callback)
            Class[] paramTypes = new Class[] {Executor.class,
                    Class.forName(CLASS_NAME_SOFTAP_CALLBACK)
            };
            ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_REGISTER_CALLBACK, paramTypes, getApExecutor(), mSoftApCallback);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    /**
     * Same newer signature, registering the capability proxy instead of the main one.
     */
    private void registerCapabilityCallbackR() {
        try {
            //registerSoftApCallback(Executor executor, SoftApCallback callback)
            Class[] paramTypes = new Class[] {Executor.class,
                    Class.forName(CLASS_NAME_SOFTAP_CALLBACK)
            };
            ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_REGISTER_CALLBACK, paramTypes, getApExecutor(), mSoftApCapabilityCallback);
        } catch (Exception e) {
            LogHelper.e(e.getMessage(), e);
        }
    }

    private void registerCapabilityCallbackOther() {
        try {
            //registerSoftApCallback(SoftApCallback callback, Handler handler)
            Class[] paramTypes = new Class[] {Class.forName(CLASS_NAME_SOFTAP_CALLBACK),
                    Handler.class
            };

            ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_REGISTER_CALLBACK, paramTypes,
                    mSoftApCapabilityCallback, null);
        }
        catch (Exception e) {
            LogHelper.e(e.getMessage(), e);
        }
    }

    /**
     * Failures are only logged, and the caller clears mClients afterward anyway.
     */
    private void unregisterSystemCallback() {
        try {
            //unregisterSoftApCallback(SoftApCallback callback)
            Class[] paramTypes = new Class[] {
                    Class.forName(CLASS_NAME_SOFTAP_CALLBACK)
            };
            ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_UNREGISTER_CALLBACK, paramTypes, mSoftApCallback);
        } catch (Exception e) {
            LogHelper.e(e);
        }
    }

    private void createSoftApCallback() {
        try {
            // 创建动态代理 SoftApCallback
            Class cls = Class.forName(CLASS_NAME_SOFTAP_CALLBACK);
            Class[] callbackCls = new Class[]{cls};

            mSoftApCallback = Proxy.newProxyInstance(
                    ApChangeWrapper.class.getClassLoader(),
                    callbackCls,
                    new SoftApCallbackProxy()
            );


        }
        catch (Exception e) {
            LogHelper.e(e);
        }
    }


    /**
     * A duplicate listener is ignored. The first listener triggers system registration and later
     * ones are replayed cached state. The decision is made under the lock, but the reflective
     * registration runs outside it.
     */
    public void register(@NonNull IApChangeCallback callback) {
        LogHelper.i("callback: %s", callback);
        boolean needRegisterSystem;
        synchronized (mCallbacks) {
            if (mCallbacks.contains(callback)) {
                // 已经注册过
                LogHelper.i("callback already registered");
                return;
            }

            mCallbacks.add(callback);

            // When the proxy couldn't be built, even the first listener takes the replay path.
            needRegisterSystem = mCallbacks.size() == 1 && mSoftApCallback != null;
        }


        if (needRegisterSystem) {
            LogHelper.i("register system callback");
            synchronized (mClients) {
                // Stale clients are dropped first, so the first client report announces every
                // client as newly connected.
                mClients.clear();
            }

            // Build.greater(SDK_29_Q) chooses the executor signature; otherwise the Handler
            // signature is used.
            if (Build.greater(Build.SDK_29_Q)) {
                registerSystemCallbackR();
            }
            else {
                registerSystemCallback();
            }
        }
        else {
            // The replay runs under mCallbacks so it can't interleave with a live dispatch.
            // Clients are handed to an ApEventDispatcher for this listener only when a positive
            // frequency is cached.
            ArrayList cloneList;
            synchronized (mClients) {
                cloneList = (ArrayList) mClients.clone();
            }
            synchronized (mCallbacks) {
                if (mFreq > 0) {
                    callback.onApFreqChanged(mFreq, mIfaceName);
                    cloneList.forEach(new ApEventDispatcher(callback, 0));
                }
            }
        }
    }

    /**
     * Not tied to listener registration; it registers the capability proxy at most once until
     * unregisterCapabilityCallback.
     */
    public void registerCapabilityCallback() {
        LogHelper.i("register capability callback");
        if (!mCapabilityCallbackRegistered) {
            if (Build.greater(Build.SDK_29_Q)) {
                registerCapabilityCallbackR();
            }
            else {
                registerCapabilityCallbackOther();
            }
            // Set even if registration threw, because the exception was caught and logged inside.
            mCapabilityCallbackRegistered = true;
        }
    }
    /**
     * Removing an unknown callback changes nothing. Removing the last one unregisters the system
     * callback and clears clients, but mFreq and mIfaceName keep their last values.
     */
    public void unregister(@NonNull IApChangeCallback callback) {
        LogHelper.i("callback: %s", callback);
        boolean needUnregisterSystem;
        synchronized (mCallbacks) {
            if (mCallbacks.isEmpty()) {
                LogHelper.i("nothing to do");
                return;
            }
            mCallbacks.remove(callback);
            needUnregisterSystem = mCallbacks.isEmpty() && mSoftApCallback != null;
        }


        if (needUnregisterSystem) {
            LogHelper.i("unregister system callback");

            unregisterSystemCallback();

            synchronized (mClients) {
                mClients.clear();
            }
        }
    }

    /**
     * Unregisters the capability proxy and clears the flag even if the reflective call failed, so
     * a later registerCapabilityCallback tries again.
     */
    public void unregisterCapabilityCallback() {
        LogHelper.i("unregister capability callback");
        if (mCapabilityCallbackRegistered) {
            try {
                //unregisterSoftApCallback(SoftApCallback callback)
                Class[] paramTypes = new Class[] {
                        Class.forName(CLASS_NAME_SOFTAP_CALLBACK)
                };
                ReflectUtil.callObjectMethod(mWifiManager, METHOD_NAME_UNREGISTER_CALLBACK, paramTypes, mSoftApCapabilityCallback);
            }
            catch (Exception e) {
                LogHelper.e(e.getMessage(), e);
            }
            mCapabilityCallbackRegistered = false;
        }
    }


}
