/*
 * Holds a start request that came in while the controller was stopping, and replays it once the
 * controller is idle. QueuedTask is an inner class of UwbGovernor, so the governor-qualified
 * super() call is required.
 */
package com.xiaomi.mi_connect_service.uwbController;

import android.os.Message;

public final class StateChangeTask extends UwbGovernor.QueuedTask {
    public final UwbControllerHandler controller;

    public StateChangeTask(final UwbControllerHandler h, final int w, final Object o, final int arg1, final int arg2) {
        h.governor.super();
        this.controller = h;
        this.what = w;
        this.obj = o;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        final UwbControllerHandler h = this.controller;
        if (h.state == 1) {
            final Message fm = Message.obtain();
            fm.what = what;
            fm.obj = obj;
            fm.arg1 = arg1;
            fm.arg2 = arg2;
            h.handler.sendMessageAtFrontOfQueue(fm);
            h.logState("CHANGE : ");
        } else {
            h.logIllegalState("CHANGE : ");
        }

        // This runs in both branches, so a stored request runs at most once.
        h.queuedTask = null;
    }
}
