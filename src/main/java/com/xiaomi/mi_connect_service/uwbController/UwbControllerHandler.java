/*
 * Runs the UWB controller as a state machine on its handler. Message 1 sets up the adapter, 1001
 * starts discovery, 1101 starts advertising, 3001, 3101 and 5 stop them, 4000 and 4001 settle a
 * start, and 6 tears down. The field state holds the phase: 0 new, -1 init failed, 1 idle, 1002
 * starting, 2000 or 2100 running, 3001 or 3101 stopping. A stop waits 4 seconds in
 * pendingRunnable, so a matching start in that window cancels it. A start of the other kind forces
 * the pending stop to run now and waits in queuedTask until state 3002 ends.
 */
package com.xiaomi.mi_connect_service.uwbController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.os.Message;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.util.PriorityPool.HandlerRunnable;

import text.StringFormatter;

import java.util.ArrayList;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import app.uwb.task.MeasurementForwarder;
import app.uwb.task.UwbAdapterManager;
import app.uwb.task.UwbEndPointManager;
import app.uwb.task.WakeupStopTask;

import app.frame.NxpUwbAdapter;

import com.xiaomi.mi_connect_service.uwbController.UwbBle.Ble.UwbBleDiscovery;

public final class UwbControllerHandler extends HandlerRunnable {
    /**
     * The adapter obtained on INIT. It stays null when UWB is unsupported or setup threw, and the
     * start and teardown branches check it before use.
     */
    public UwbAdapterManager adapterManager;
    /**
     * The current phase. StateChangeTask also reads it before replaying a parked request.
     */
    public int state = 0;
    public final UwbGovernor governor;
    /**
     * The WakeupStopTask for a stop in progress. Non-null means a stop was requested and has not
     * yet been cancelled or cleared.
     */
    public Runnable pendingRunnable;
    /**
     * A start request parked while a stop completes. StateChangeTask clears it after it runs.
     */
    public UwbGovernor.QueuedTask queuedTask;

    public UwbControllerHandler(final UwbGovernor ug) {
        super("UwbController", 100);
        governor = ug;
    }

    @Override
    public final void dispatchMessage(@NonNull Message message) {
        switch (message.what) {
            case 1:
                try {
                    // Without UWB support adapterManager is left as it was, which is null on a
                    // first INIT, so the check below ends in state -1.
                    if (DeviceConstants.uwbSupport == 1) {
                        adapterManager = UwbAdapterManager.getInstance(governor.context, 0);
                        // A repeated INIT is only logged; the adapter is still replaced and state
                        // is reset below.
                        if (state != 0) {
                            logIllegalState("INIT : ");
                        }
                    }
                } catch (Throwable tr) {
                    adapterManager = null;
                    tr.printStackTrace();
                    Logger2.warn("UwbGovernor", "Controller throws an error, init failed");
                }

                // governor.ready mirrors the outcome here, and UwbGovernor.isRunning reads it.
                if (adapterManager != null) {
                    state = 1;
                    governor.ready = true;
                } else {
                    state = -1;
                    governor.ready = false;
                }
                break;
            case 6:
                // Teardown runs only if INIT produced an adapter; otherwise nothing is released
                // and quit() is not called.
                if (adapterManager != null) {
                    final MeasurementForwarder forwarder = UwbEndPointManager.getInstance().forwarder;
                    Logger2.debug("UwbController", " unRegisterCallback ");
                    if (forwarder != null) {
                        try {
                            // The forwarder is removed under the adapter's callback lock. When it
                            // was the last callback, the adapter listener and the static session
                            // callback are cleared too.
                            synchronized (adapterManager.callbackLock) {
                                if (adapterManager.callbacks.contains(forwarder)) {
                                    adapterManager.callbacks.remove(forwarder);
                                    if (adapterManager.callbacks.size() == 0) {
                                        final NxpUwbAdapter nxpAdapter = adapterManager.uwbController;
                                        if (nxpAdapter.listener != null) {
                                            nxpAdapter.listener = null;
                                            NxpUwbAdapter.sessionConfig.callback = null;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // ignored
                        }
                    }

                    final UwbEndPointManager endPoints = UwbEndPointManager.getInstance();
                    // The second check inside the lock keeps a teardown that already cleared
                    // instance from being repeated.
                    if (UwbEndPointManager.instance != null) {
                        synchronized (UwbEndPointManager.instance) {
                            if (UwbEndPointManager.instance != null) {
                                try {
                                    endPoints.context.unregisterReceiver(endPoints.stateReceiver);
                                } catch (Throwable tr) {
                                    tr.printStackTrace();
                                }
                                // 4 and then 5 are posted to the reporter before the reporter and
                                // the singleton are dropped; 4 is the same refresh that
                                // sendRangingRequest posts.
                                final Message refresh = Message.obtain();
                                refresh.what = 4;
                                endPoints.reporter.post(refresh);
                                final Message stop = Message.obtain();
                                stop.what = 5;
                                endPoints.reporter.post(stop);
                                endPoints.reporter = null;
                                UwbEndPointManager.instance = null;
                                Logger2.warn("UwbEndPointRefesher", "Destroy");
                            }
                        }
                    }

                    quit();
                }
                break;
            case 3001:
            case 3101:
            case 5:
                // Message 5 stops without the usual delay.
                final boolean immediate = message.what == 5;
                // Example: stopDiscovery posts 3001 in state 2000, which gives a 4000 ms wait
                // before WakeupStopTask runs; message 5 in the same state gives 0 ms.
                final long delay = immediate ? 0L : 4000L;
                switch (state) {
                    // Any state not listed, idle included, only logs and returns, which skips the
                    // log at the end.
                    default:
                        logIllegalState("STOP : ");
                        return;
                    case 2100:
                        // In 2100 only an advertising stop (3101) or 5 acts; a discovery stop
                        // (3001) is rejected here, and the 2000 branch does the reverse.
                        if (!immediate && message.what != 3101) {
                            logIllegalState("STOP : ");
                        } else {
                            state = 3101;
                            logState("STOP : ");
                            // Reporting is turned off at once, before the delayed task runs.
                            pendingRunnable = new WakeupStopTask(this);
                            handler.postDelayed(pendingRunnable, delay);
                            Logger2.info("UwbGovernor", "Uwb request stop advertising");
                            UwbEndPointManager.setReportEnabled(false);
                        }
                        break;
                    case 2000:
                        if (!immediate && message.what != 3001) {
                            logIllegalState("STOP : ");
                        } else {
                            state = 3001;
                            logState("STOP : ");
                            pendingRunnable = new WakeupStopTask(this);
                            handler.postDelayed(pendingRunnable, delay);
                            Logger2.info("UwbGovernor", "Uwb request stop discovery");
                            UwbEndPointManager.setReportEnabled(false);
                        }
                        break;
                    // While a discovery start awaits its result, the stop task is only stored, and
                    // the 4000 branch later posts it. With 5, a 4000 is pushed to the front so the
                    // stop happens now rather than after the start result.
                    case 1002:
                    case 1102:
                        pendingRunnable = new WakeupStopTask(this);
                        if (message.what == 5) {
                            final Message fm = Message.obtain();
                            fm.what = 4000;
                            handler.sendMessageAtFrontOfQueue(fm);
                        }

                }

                logState("STOP : ");
                break;
            case 1101:
            case 1001:
                // arg1 is the app priority chosen by sendRangingRequest. For apps [1] the map
                // gives 2, so 2 is passed to startScan.
                int projectId = 0;
                try {
                    projectId = message.arg1;
                } catch (Throwable tr) {
                    // ignored
                }

                switch (state) {
                    // Only the idle state starts anything; states 3101 and 3001 below handle a
                    // start that arrives during a stop.
                    case 1:
                        if (adapterManager == null) {
                            Logger2.warn("UwbGovernor", "Uwb controller is null");
                            break;
                        }

                        Logger2.warn("UwbGovernor", StringFormatter.concat(projectId, "project id is "));
                        int ret = -1;
                        int newState;

                        // Advertising starts a BLE wake-up scan filtered on the scanner's service
                        // UUID, and only while Bluetooth is on. A missing scanner, callback or LE
                        // scanner leaves ret at -1.
                        if (message.what == 1101) {
                            UwbBleDiscovery uwDiscovery = adapterManager.uwbScanner == null ? null : adapterManager.uwbScanner.scanner;
                            if (uwDiscovery == null) {
                                Logger2.warn("UwbController", "start Ble Discovery fail");
                            } else {
                                final UwbBleDiscovery wakeupScanner = uwDiscovery;
                                if (wakeupScanner.discoveryCallback == null) {
                                    Logger2.warn("UwbBleDiscovery", "startUwbWakeupDiscovery: mCallback is null");
                                } else {
                                    final BluetoothLeScanner leScanner = wakeupScanner.bluetoothLeScanner;
                                    if (leScanner == null) {
                                        Logger2.warn("UwbBleDiscovery", "startUwbWakeupDiscovery: mScanner is null");
                                    } else {
                                        final ArrayList<ScanFilter> filters = new ArrayList<>();
                                        filters.add(new ScanFilter.Builder().setServiceUuid(wakeupScanner.serviceUuid).build());
                                        try {
                                            final BluetoothAdapter bluetoothAdapter = wakeupScanner.bluetoothAdapter;
                                            if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                                                leScanner.startScan(filters, wakeupScanner.scanSettings, wakeupScanner.wakeUpScanCallback);
                                                ret = 0;
                                            }
                                        } catch (IllegalStateException e) {
                                            Logger2.warn("UwbBleDiscovery", "startWakeUpScan process under abnormal BtState");
                                        } catch (Exception e) {
                                            Logger2.warn("UwbBleDiscovery",
                                                    "startWakeUpScan Exception occurs: " + e.getMessage());
                                        }
                                    }
                                }
                            }
                            // Success moves straight to 2100; on failure the assignment below
                            // sends the state back to idle.
                            newState = ret == 0 ? 2100 : 1102;
                        } else {
                            // Discovery registers the forwarder before scanning and hands the
                            // handler to startScan. It then waits in 1002 until the 4000/4001
                            // branch resolves it.
                            adapterManager.registerCallback(UwbEndPointManager.getInstance().forwarder);
                            if (adapterManager
                                    .startScan(
                                            1,
                                            0,
                                            "com.xiaomi.mi_connect_service",
                                            projectId,
                                            0,
                                            "0000",
                                            handler)) {
                                ret = 0;
                            }
                            newState = 1002;
                        }
                        Logger2.info("UwbGovernor", StringFormatter.concat(ret, "Uwb start discovery : "));
                        // Example: startScan returns false, ret stays -1, and state stays 1.
                        state = ret == 0 ? newState : 1;
                        break;
                    case 3101:
                        // Restarting advertising within the 4 s stop window cancels the delayed
                        // stop and returns to 2100 without touching the adapter; a discovery start
                        // goes through queueStateChange instead.
                        if (message.what == 1101) {
                            if (pendingRunnable != null) {
                                handler.removeCallbacks(pendingRunnable);
                                pendingRunnable = null;
                            }

                            logState("START :");
                            state = 2100;
                            UwbEndPointManager.setReportEnabled(true);
                        } else {
                            queueStateChange(message);
                        }
                        break;
                    case 3001:
                        if (message.what == 1001) {
                            if (pendingRunnable != null) {
                                handler.removeCallbacks(pendingRunnable);
                                pendingRunnable = null;
                            }
                            logState("START :");
                            state = 2000;
                            UwbEndPointManager.setReportEnabled(true);
                        } else {
                            queueStateChange(message);
                        }
                        break;
                    case 3002:
                        // A stop is already finishing, so the newest start overwrites the parked
                        // request's fields and only the last one is replayed; with no parked task
                        // nothing is kept.
                        if (queuedTask != null) {
                            final Object obj = message.obj;
                            final int arg1 = message.arg1;
                            final int arg2 = message.arg2;
                            queuedTask.what = message.what;
                            queuedTask.obj = obj;
                            queuedTask.arg1 = arg1;
                            queuedTask.arg2 = arg2;
                        }
                        // falls through
                    default:
                        logIllegalState("START :");
                        return;
                }

                logState("START :");
                break;
            case 4000:
            case 4001:
                logState("RUNNING : ");
                switch (state) {
                    case 1002:
                        // A 4000 with no stop requested completes the discovery start in 2000. If
                        // a stop came in meanwhile, state moves to 3001 and that stop task runs
                        // next.
                        if (message.what == 4000) {
                            if (pendingRunnable == null) {
                                state = 2000;
                                UwbEndPointManager.setReportEnabled(true);
                            } else {
                                state = 3001;
                                handler.postAtFrontOfQueue(pendingRunnable);
                            }
                        } else {
                            // A 4001 carrying Boolean TRUE still stops through a new
                            // WakeupStopTask; any other payload drops the pending stop and returns
                            // to idle.
                            final Object obj = message.obj;
                            if (obj instanceof Boolean && (Boolean) obj) {
                                state = 3001;
                                handler.postAtFrontOfQueue(new WakeupStopTask(this));
                            } else {
                                pendingRunnable = null;
                                state = 1;
                            }
                        }
                        break;
                    case 1102:
                        // For 1102 any 4001 returns to idle, whatever its payload.
                        if (message.what == 4000) {
                            if (pendingRunnable == null) {
                                state = 2100;
                                UwbEndPointManager.setReportEnabled(true);
                            } else {
                                state = 3101;
                                handler.postAtFrontOfQueue(pendingRunnable);
                            }
                        } else {
                            pendingRunnable = null;
                            state = 1;
                        }
                        break;
                    // The end of a stop: return to idle, then run any parked start at the front so
                    // StateChangeTask finds state 1.
                    case 3002:
                        state = 1;
                        Logger2.info("UwbGovernor", "Uwb real stopped");
                        if (queuedTask != null) {
                            Logger2.info("UwbGovernor", "Uwb change state to start");
                            handler.postAtFrontOfQueue(queuedTask);
                        }
                        break;
                }
                logState("RUNNING : ");
                break;
        }
    }

    public final void logState(final String prefix) {
        final StringBuilder sb = new StringBuilder(prefix);
        sb.append("States now is :");
        sb.append(state);
        Logger2.info("UwbGovernor", sb.toString());
    }

    public final void logIllegalState(final String prefix) {
        final StringBuilder sb = new StringBuilder(prefix);
        sb.append("States ");
        sb.append(state);
        sb.append(" is illegal");
        Logger2.warn("UwbGovernor", sb.toString());
    }

    /**
     * Called only from the start branch while stopping. Removing and re-posting pendingRunnable at
     * the front makes the delayed stop run next instead of after its delay, and the start is kept
     * for replay from 3002.
     */
    public final void queueStateChange(final Message msg) {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            handler.postAtFrontOfQueue(pendingRunnable);
        }

        final StringBuilder sb = new StringBuilder("Change state to ");
        sb.append(msg.what);
        Logger2.info("UwbGovernor", sb.toString());
        final int msg_n = msg.what;
        // Only start messages are stored, and any earlier queuedTask is replaced.
        if (msg_n == 1101 || msg_n == 1001) {
            queuedTask = new StateChangeTask(this, msg_n, msg.obj, msg.arg1, msg.arg2);
        }
    }
}
