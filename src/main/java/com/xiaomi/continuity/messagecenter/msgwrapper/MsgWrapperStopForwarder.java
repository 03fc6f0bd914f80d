/*
 * Adapts a MsgWrapperTask to the part-notify callback, so that a stop notification ends that
 * task's transmission through the static stopTransmission call.
 */
package com.xiaomi.continuity.messagecenter.msgwrapper;

/**
 * Forwards internal stop signals to {@link MsgWrapperTask#stopTransmission(MsgWrapperTask)}.
 */
public final class MsgWrapperStopForwarder implements MsgWrapperTask.MsgWrapperPartNotify {
    public final MsgWrapperTask task;

    public MsgWrapperStopForwarder(MsgWrapperTask task) {
        this.task = task;
    }

    @Override
    public void onPartNotifyStop() {
        MsgWrapperTask.stopTransmission(task);
    }
}
