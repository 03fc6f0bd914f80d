/*
 * Reports Android user background, foreground and switch events to native observers by id and to
 * Java UserSpaceObserver objects. onReceive records any switched-to user id and posts a message to
 * its own work handler on the background thread. Foreground is delayed 500 ms so that a background
 * broadcast can cancel it. MsgProcess drops a foreground message if the user is background by
 * then; otherwise it runs the notify method, which snapshots the lists under the instance lock.
 */
package com.xiaomi.continuity.systemmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.UserManager;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.xiaomi.continuity.netbus.utils.Log;
import com.xiaomi.continuity.util.BackgroundThread;
import com.xiaomi.continuity.util.UidUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public final class UserSpaceMonitor extends SystemMonitor<UserSpaceMonitor.UserSpaceObserver> {
    public static final int USER_SPACE_STATE_BACKGROUND = 1;
    public static final int USER_SPACE_STATE_FOREGROUND = 2;
    public static final int USER_SPACE_STATE_SWITCHED = 3;

    public static final String TAG = "NetBusUserSpaceMonitor";

    // default user handler id
    private static final int DEFAULT_USER_HANDLE_ID = -10000;
    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";

    // car-specific background broadcast
    private static final String ACTION_USER_BACKGROUND = "MI.CAR.USER_BACKGROUND";
    private static final String EXTRA_USER_HANDLE = "android.intent.extra.user_handle";

    /**
     * These codes also serve as keys for removeMessages, so a pending report can be cancelled by
     * type.
     */
    private static final int MSG_BACKGROUND = 1;
    private static final int MSG_FOREGROUND = 2;
    private static final int MSG_USER_SWITCHED = 3;

    // foreground is reported with this delay after USER_FOREGROUND is received
    private static final int FOREGROUND_DELAY_MS = 500;

    /**
     * Uses BackgroundThread's looper with MsgProcess as the callback, so queued reports are
     * handled in order on that thread.
     */
    private final Handler mWorkHandler;

    // Android user ids of this process and of the switched-to user
    private static int sMyUserId;
    /**
     * Changes only on a USER_SWITCHED broadcast. A broadcast without the user-handle extra stores
     * DEFAULT_USER_HANDLE_ID.
     */
    private static int sSwitchUserId;

    public static final UserSpaceMonitor sInstance = new UserSpaceMonitor();

    @IntDef({USER_SPACE_STATE_BACKGROUND, USER_SPACE_STATE_FOREGROUND, USER_SPACE_STATE_SWITCHED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserSpaceState {
    }

    public interface UserSpaceObserver {
        /**
         * USER_BACKGROUND/USER_FOREGROUND/USER_SWITCHED is triggered when the user is switched.
         */
        void onUserSpaceChanged(@NonNull Context c, @UserSpaceState int state);
    }

    private UserSpaceMonitor() {
        super(getFilter());
        // Starting both ids equal makes the fallback check in isUserBackground report foreground
        // until a switch to another user is seen.
        sSwitchUserId = sMyUserId = UidUtil.myUserId();
        mWorkHandler = new Handler(BackgroundThread.getHandler().getLooper(),new MsgProcess());
        Log.i(TAG, "my pid=%d, proc uid=%d, my userid=%d", Process.myPid(), Process.myUid(), sMyUserId);
    }

    private static IntentFilter getFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_USER_SWITCHED);
        intentFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        intentFilter.addAction(ACTION_USER_BACKGROUND);
        return intentFilter;
    }

    public static UserSpaceMonitor getInstance() {
        return sInstance;
    }

    public static int getSwitchedUserId() {
        return sSwitchUserId;
    }

    /**
     * On API level S and above, UserManager.isUserForeground answers directly. If that call throws
     * or no UserManager is available, or on older levels, the ids are compared. Example: this
     * process runs as user 0 and a switch broadcast names user 10, so sSwitchUserId is 10 and the
     * user counts as background until a switch back to 0.
     */
    public static boolean isUserBackground(@NonNull Context context) {
        boolean isBackground = false;
        // android 12 add interface
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
                if (um != null) {
                    return !um.isUserForeground();
                }
            } catch (Exception e) {
                Log.w(TAG, "check isUserBackground fail" +e);
            }
        }
        if (sMyUserId != sSwitchUserId) {
            isBackground = true;
        }
        return isBackground;
    }

    private static native void nativeNotifyUserSpaceStateChanged(long observerId, @UserSpaceState int state);

    // synchronized 保证通知按顺序执行
    private static synchronized void notifyObserversOfUserSpaceChanged(@NonNull Context context, @UserSpaceState int state,
                                                                       @NonNull List<Long> nativeObservers, @NonNull List<UserSpaceObserver> jniObservers) {
        Log.i(TAG, "notifyObserversOfUserSpaceChanged start.");
        final List<Long> nativeCopy;
        final List<UserSpaceObserver> jniCopy;
        synchronized (sInstance) {
            nativeCopy = new ArrayList<>(nativeObservers);
            jniCopy = new ArrayList<>(jniObservers);
        }
        for (long observerId : nativeCopy) {
            nativeNotifyUserSpaceStateChanged(observerId, state);
        }
        for (UserSpaceObserver observer : jniCopy) {
            observer.onUserSpaceChanged(context, state);
        }
        Log.i(TAG, "notifyObserversOfUserSpaceChanged end.");
    }

    /**
     * Carries the live list references; they are copied only when the message is handled.
     */
    private void postMsg(int msg,long delay,@NonNull Context context,@UserSpaceState int state,
                         @NonNull List<Long> nativeObservers, @NonNull List<UserSpaceObserver> jniObservers){
        Message msgNotify = mWorkHandler.obtainMessage(msg,new NotifyParams(context, state, nativeObservers,jniObservers));
        mWorkHandler.sendMessageDelayed(msgNotify,delay);
    }
    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent, @NonNull List<Long> nativeObservers, @NonNull List<UserSpaceObserver> jniObservers) {
        String action = intent.getAction();
        Log.i(TAG,"onReceive action=%s",action);
        // The standard and car background actions are handled alike and reported without delay.
        if (Intent.ACTION_USER_BACKGROUND.equals(action) || ACTION_USER_BACKGROUND.equals(action)) {
            // cancel a pending foreground notification
            mWorkHandler.removeMessages(MSG_FOREGROUND);
            postMsg(MSG_BACKGROUND,0,context,USER_SPACE_STATE_BACKGROUND,nativeObservers,jniObservers);
        } else if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
            // cancel a pending background notification
            mWorkHandler.removeMessages(MSG_BACKGROUND);
            // Example: FOREGROUND arrives at 0 ms and is queued for 500 ms. If a background
            // broadcast arrives at 200 ms, the pending foreground is removed and observers see
            // only BACKGROUND.
            postMsg(MSG_FOREGROUND,FOREGROUND_DELAY_MS,context,USER_SPACE_STATE_FOREGROUND,nativeObservers,jniObservers);
        } else if (ACTION_USER_SWITCHED.equals(action)) {
            // Stored before posting, so the switched report and any later isUserBackground call
            // already use the new id.
            sSwitchUserId = intent.getIntExtra(EXTRA_USER_HANDLE, DEFAULT_USER_HANDLE_ID);
            Log.i(TAG, "user switch, id=%d myUid=%d", sSwitchUserId,Process.myUid());
            postMsg(MSG_USER_SWITCHED,0,context,USER_SPACE_STATE_SWITCHED,nativeObservers,jniObservers);
        } else {
            Log.e(TAG, "unknown action:" + action);
        }
    }

    public static class NotifyParams{
        final @UserSpaceState int state;
        final Context context;
        final List<Long> nativeObservers;
        final List<UserSpaceObserver> observers;
        public NotifyParams(@NonNull Context context,@UserSpaceState int state, @NonNull List<Long> nativeObservers, @NonNull List<UserSpaceObserver> jniObservers){
            this.state = state;
            this.context = context;
            this.nativeObservers = nativeObservers;
            this.observers = jniObservers;
        }
    }
    public static class MsgProcess implements Handler.Callback{
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if(msg != null && msg.obj != null && msg.obj instanceof NotifyParams){
                NotifyParams params = (NotifyParams)msg.obj;
                Log.i(TAG,"process msg="+msg.what+" state="+params.state + " myUid="+Process.myUid() + " sUid="+UserSpaceMonitor.getSwitchedUserId());
                // The check runs when the message is handled, not when the broadcast arrived, so a
                // foreground report is dropped if isUserBackground says background at that point.
                if(params.state == USER_SPACE_STATE_FOREGROUND && UserSpaceMonitor.isUserBackground(params.context)){
                    Log.w(TAG,"not process foreground, SwitchedUserId="+UserSpaceMonitor.getSwitchedUserId() + " in background");
                } else {
                    UserSpaceMonitor.notifyUserSpaceObservers(params.context, params.state, params.nativeObservers,params.observers);
                }
            }
            return true;
        }
    }
    /**
     * Passes raw-typed lists through to the private notify method, which treats them as the typed
     * observer lists.
     */
    public static void notifyUserSpaceObservers(Context context, @UserSpaceState int state,
                                          List nativeObservers, List jniObservers){
        notifyObserversOfUserSpaceChanged(context, state, nativeObservers, jniObservers);

    }
    @Override
    public void onReceiveByNative(int code, @NonNull List<Long> nativeObservers, @NonNull List<UserSpaceObserver> jniObservers) {

    }
}
