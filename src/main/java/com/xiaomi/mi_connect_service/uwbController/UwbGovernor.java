/*
 * Front end of the UWB controller. init creates UwbControllerHandler, runs it on the priority
 * thread pool and posts INIT. After that, the start and stop entry points post messages to it and
 * return 0, or -1 before init. Start requests first pick an app id and priority from the
 * advertised apps, set the endpoint manager's mode, and pass the priority as arg1. ready is
 * written by the controller when it handles INIT, so isRunning needs both init and a successful
 * adapter setup.
 */
package com.xiaomi.mi_connect_service.uwbController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.os.Parcel;

import com.xiaomi.mi_connect_service.BaseGovernor;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MiConnectCallback;
import com.xiaomi.mi_connect_service.MiConnectListener;
import com.xiaomi.mi_connect_service.util.PriorityPool.PriorityThreadPoolUtil;

import java.util.HashMap;

import app.ble3.Logger2;

import app.uwb.task.UwbEndPointManager;

@SuppressLint("ParcelCreator")
public class UwbGovernor extends BaseGovernor {
    /**
     * Set by UwbControllerHandler when it handles INIT.
     */
    public boolean ready;
    /**
     * Set by init and cleared by deinit; it guards the start and stop entry points.
     */
    public boolean initialized;
    public Context context;
    public HashMap<Integer, Integer> appPriorities;
    public UwbControllerHandler controller;

    public final void setCallback(MiConnectCallback miConnectCallback) {
        Logger2.info("UwbGovernor", "Uwb setCallback enter");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * Example: apps [0, 5] give 0 with priority 0, which is kept but not in range, then 5 with
     * priority 1, which stops the loop: appId 5, priority 1. Apps [7] leave appId 0 and priority
     * 0. Nothing happens when there is no controller.
     */
    public final void sendRangingRequest(MiConnectAdvData miConnectAdvData, int msg) {
        if (controller != null) {
            int appId = 0;
            int priority = 0;

            // Stops at the first app with priority 1 or 2, otherwise the last app is used.
            try {
                for (final int id : miConnectAdvData.getApps()) {
                    // An id missing from appPriorities is skipped.
                    final Integer found = appPriorities.get(id);
                    if (found == null) {
                        continue;
                    }
                    priority = found;
                    appId = id;
                    if (priority > 0 && priority <= 2) {
                        break;
                    }
                }
            } catch (final Throwable tr) {
                // On an error appId keeps the last value assigned, while priority falls back to 0.
                tr.printStackTrace();
                priority = 0;
            }

            final UwbEndPointManager endPoints = UwbEndPointManager.getInstance();
            // mode takes the app id, and message 4 asks the reporter to refresh before the
            // controller gets the start.
            endPoints.mode = appId;
            final Message refresh = Message.obtain();
            refresh.what = 4;
            endPoints.reporter.post(refresh);
            Logger2.verbose("UwbEndPointRefesher", (new StringBuilder()).append("Now use ranging appId is ").append(appId).toString());

            final Message fms = Message.obtain();
            fms.what = msg;
            // The controller logs this priority as the project id and passes it to startScan.
            fms.arg1 = priority;
            controller.post(fms);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
    }

    @Override
    public final void setListener(MiConnectListener miConnectListener) {
    }

    /**
     * Posts 1001, which the controller handles as a UWB start. Once initialized this returns 0.
     */
    @Override
    public final int parseAdvData(MiConnectAdvData adv) {
        Logger2.info("UwbGovernor", "Uwb startDiscovery");
        if (initialized) {
            sendRangingRequest(adv, 1001);
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public final int getAdvPriority(MiConnectAdvData advData) {
        Logger2.info("UwbGovernor", "Uwb startAdvertising");
        if (initialized) {
            sendRangingRequest(advData, 1101);
            return 0;
        }

        return -1;
    }

    @Override
    public final int stopAdvertising() {
        Logger2.info("UwbGovernor", "UWB stopAdvertising");
        // Returns 0 whenever initialized, even when no controller exists to receive 3101.
        if (initialized) {
            if (controller != null) {
                final Message fms = Message.obtain();
                fms.what = 3101;
                controller.post(fms);
            }
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public final int stopDiscovery() {
        Logger2.info("UwbGovernor", "UWB stopDiscovery");
        if (initialized) {
            if (controller != null) {
                final Message fms = Message.obtain();
                fms.what = 3001;
                controller.post(fms);
            }
        } else {
            return -1;
        }
        return 0;
    }

    @Override
    public final boolean isRunning() {
        // True only after init and once the controller's INIT obtained an adapter.
        return initialized && ready;
    }

    // Maps app id to ranging priority.
    public final void initAppPriorities() {
        if (appPriorities == null) {
            appPriorities = new HashMap<>();
        }

        // Apps 5 and 1 get priorities 1 and 2, which sendRangingRequest accepts at once. App 0
        // maps to 0 and is kept only if nothing better follows. A repeat call puts the same
        // entries again.
        appPriorities.put(0, 0);
        appPriorities.put(5, 1);
        appPriorities.put(1, 2);
    }

    /**
     * Starts the controller and posts INIT (what=1). ready stays false until the controller has
     * handled it.
     */
    public final void init() {
        // A second call only logs, so one controller exists until deinit.
        if (!initialized) {
            Logger2.info("UwbGovernor", "UwbGovernor init");
            initAppPriorities();
            controller = new UwbControllerHandler(this);
            PriorityThreadPoolUtil.getInstance().execute(controller);
            final Message message = Message.obtain();
            message.what = 1;
            controller.post(message);
            initialized = true;
        } else {
            Logger2.info("UwbGovernor", "UwbGovernor has been initialized");
        }
    }

    public final void deinit() {
        if (initialized) {
            Logger2.info("UwbGovernor", "UwbGovernor deinit");
            // Cleared first, so start and stop calls return -1 from here on.
            initialized = false;

            if (controller != null) {
                // On the controller, message 6 unregisters the forwarder and destroys the endpoint
                // manager; it is posted before quit() is called below.
                final Message message = Message.obtain();
                message.what = 6;
                controller.post(message);
            }

            if (controller != null) {
                controller.quit();
                controller = null;
            }
        } else {
            Logger2.info("UwbGovernor", "UwbGovernor has been deinitialized");
        }
    }

    /**
     * An inner (non-static) task whose fields copy a Message's what, obj, arg1 and arg2, so a
     * start request can be stored, edited and replayed later.
     */
    public abstract class QueuedTask implements Runnable {
        public int what;
        public Object obj;
        public int arg1;
        public int arg2;
    }
}
