package com.xiaomi.continuity.proxy;

import app.channel.LevelAppBypassWorkflow;

/**
 * Posted by LevelAppBypassWorkflow when its basic channel is lost (kind 3): the basic link is
 * closed at level -1 without a message to the remote, which the lost channel could not carry. The
 * kinds that nothing posts wait in ProxyStopTask.2.java.
 */
public final class ProxyStopTask implements Runnable {
    public final int taskKind;
    public final Object target;

    public ProxyStopTask(Object target, int kind) {
        this.taskKind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((LevelAppBypassWorkflow) target).doCloseBasic(-1, false);
    }
}
