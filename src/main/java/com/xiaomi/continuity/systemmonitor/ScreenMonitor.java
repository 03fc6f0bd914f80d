/*
 * Tracks screen-on, screen-off and unlock broadcasts and passes each one to native observers,
 * which are identified by a long id, and to Java ScreenObserver objects. The base class registers
 * the receiver when the first observer arrives and routes each broadcast to onReceive. onReceive
 * updates the cached on/off state, drives a multicast lock on global builds and calls
 * notifyObservers. The monitor also observes UserSpaceMonitor and re-reads the real screen state
 * when its user returns to the foreground.
 */
package com.xiaomi.continuity.systemmonitor;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.identity.device.DeviceInfo;
import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.MulticastLock;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class ScreenMonitor extends SystemMonitor<ScreenMonitor.ScreenObserver>
        implements UserSpaceMonitor.UserSpaceObserver {

    private static final String TAG = "NetBusScreenMonitor";

    public static final int SCREEN_UNKNOWN = 0;

    public static final int SCREEN_ON = 1;

    public static final int SCREEN_OFF = 2;

    public static final int SCREEN_UNLOCK = 3;

    private static final ScreenMonitor sInstance = new ScreenMonitor();

    /**
     * Cached screen power state. Only SCREEN_UNKNOWN, SCREEN_ON and SCREEN_OFF are ever stored,
     * because an unlock is reported to observers but leaves this value alone.
     */
    private static volatile int sScreenOnState = SCREEN_UNKNOWN;

    // Set by the constructor while sInstance is created; must not be reinitialized afterwards
    private static boolean mIsInternationalBuildVersion;

    /**
     * Obtained only in startMonitoringInner and only on global builds. It is held while the screen
     * is on and released when it turns off.
     */
    private static MulticastLock mMulticastLock;

    @IntDef({SCREEN_UNKNOWN, SCREEN_ON, SCREEN_OFF, SCREEN_UNLOCK})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScreenState {
    }

    private ScreenMonitor() {
        super(getFilter());
        mIsInternationalBuildVersion = DeviceInfo.isGlobalBuildVersion();
    }

    private static IntentFilter getFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        return intentFilter;
    }

    public static ScreenMonitor getInstance() {
        return sInstance;
    }

    public static boolean isScreenLock(@NonNull Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.isKeyguardLocked();
    }

    /**
     * After monitoring starts, the answer follows the last broadcast or refresh. Only a call made
     * while the state is still UNKNOWN asks PowerManager directly and stores the result.
     */
    public static boolean isScreenOn(@NonNull Context context) {
        if (sScreenOnState == SCREEN_UNKNOWN) {
            sScreenOnState = isScreenOnInner(context) ? SCREEN_ON : SCREEN_OFF;
        }
        return sScreenOnState == SCREEN_ON;
    }

    private static boolean isScreenOnInner(@NonNull Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * This is the user's unlocked state from UserManager, not the keyguard state. A user can be
     * unlocked while the keyguard still shows, so it can differ from isScreenLock.
     */
    public static boolean isUserUnlocked(@NonNull Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager.isUserUnlocked();
    }

    private static native void nativeNotifyScreenStatusChanged(long observerId, int screenState);

    /**
     * Static synchronized, so notifications from broadcasts and from refreshScreenStatus run one
     * at a time. The lists are copied under the instance lock that the base class holds while
     * changing them, so an observer can register or unregister inside its callback without
     * affecting this loop. Native ids are told before Java observers, and the elapsed milliseconds
     * are logged.
     */
    private static synchronized void notifyObservers(@ScreenState int screenState, @NonNull List<Long> nativeObservers, @NonNull List<ScreenObserver> jniObservers) {
        long start = SystemClock.elapsedRealtime();
        final List<Long> nativeCopy;
        final List<ScreenObserver> jniCopy;
        synchronized (sInstance) {
            nativeCopy = new ArrayList<>(nativeObservers);
            jniCopy = new ArrayList<>(jniObservers);
        }
        for (long observerId : nativeCopy) {
            nativeNotifyScreenStatusChanged(observerId, screenState);
        }
        for (ScreenObserver observer : jniCopy) {
            observer.onScreenStatusChanged(screenState);
        }
        Log.i(TAG, "notifyObservers state(" + screenState + ") consume" + (SystemClock.elapsedRealtime() - start));
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent, @NonNull List<Long> nativeObservers, @NonNull List<ScreenObserver> jniObservers) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Log.i(TAG, "onReceive Screen Off");
            sScreenOnState = SCREEN_OFF;
            if (mIsInternationalBuildVersion) {
                mMulticastLock.releaseMulticastLock();
            }
            notifyObservers(SCREEN_OFF, nativeObservers, jniObservers);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Log.i(TAG, "onReceive Screen On");
            sScreenOnState = SCREEN_ON;
            if (mIsInternationalBuildVersion) {
                mMulticastLock.acquireMulticastLock();
            }
            notifyObservers(SCREEN_ON, nativeObservers, jniObservers);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Log.i(TAG, "onReceive Screen Unlock");
            notifyObservers(SCREEN_UNLOCK, nativeObservers, jniObservers);
        } else {
            Log.e(TAG, "unknown screen state，action:" + action);
        }
    }

    @Override
    public void onReceiveByNative(int code, @NonNull List<Long> nativeObservers, @NonNull List<ScreenObserver> jniObservers) {

    }

    public interface ScreenObserver {
        void onScreenStatusChanged(@ScreenState int screenState);
    }

    @Override
    public void onUserSpaceChanged(@NonNull Context context, int state) {
        // Only a return to the foreground triggers a recheck. Background and switched states are
        // ignored.
        if (state == UserSpaceMonitor.USER_SPACE_STATE_FOREGROUND) {
            refreshScreenStatus(context);
        }
    }

    /**
     * Acts only when PowerManager disagrees with the cache. Example: the cache says SCREEN_OFF but
     * isInteractive returns true, so the cache becomes SCREEN_ON, the lock is acquired on global
     * builds and observers receive SCREEN_ON. When both agree, nobody is notified.
     */
    public void refreshScreenStatus(@NonNull Context context) {
        int newScreenStatus = isScreenOnInner(context) ? SCREEN_ON : SCREEN_OFF;
        Log.i(TAG, "refreshScreenStatus, newScreenStatus:" + newScreenStatus + ", sScreenOnState:" + sScreenOnState);
        if (newScreenStatus == sScreenOnState) {
            return;
        }
        sScreenOnState = newScreenStatus;
        if (mIsInternationalBuildVersion) {
            if (sScreenOnState == ScreenMonitor.SCREEN_ON) {
                mMulticastLock.acquireMulticastLock();
            } else if (sScreenOnState == ScreenMonitor.SCREEN_OFF) {
                mMulticastLock.releaseMulticastLock();
            }
        }

        if (sScreenOnState == ScreenMonitor.SCREEN_ON) {
            // Passes the monitor's own lists, the same ones the base class hands to onReceive.
            notifyObservers(ScreenMonitor.SCREEN_ON, mNativeObservers, mObservers);
        } else if (sScreenOnState == ScreenMonitor.SCREEN_OFF) {
            notifyObservers(ScreenMonitor.SCREEN_OFF, mNativeObservers, mObservers);
        }
    }

    @Override
    public void startMonitoringInner(@NonNull Context context) {
        sScreenOnState = isScreenOnInner(context) ? SCREEN_ON : SCREEN_OFF;
        if (mIsInternationalBuildVersion) {
            mMulticastLock = MulticastLock.getInstance(context);
            if (sScreenOnState == ScreenMonitor.SCREEN_ON) {
                mMulticastLock.acquireMulticastLock();
            } else if (sScreenOnState == ScreenMonitor.SCREEN_OFF) {
                mMulticastLock.releaseMulticastLock();
            }
        }
        UserSpaceMonitor.getInstance().startMonitoring(context, this);
        super.startMonitoringInner(context);
    }

    @Override
    public void stopMonitoringInner(@NonNull Context context) {
        // Mirrors the UserSpaceMonitor subscription made in startMonitoringInner.
        UserSpaceMonitor.getInstance().stopMonitoring(context, this);
        super.stopMonitoringInner(context);
    }
}
