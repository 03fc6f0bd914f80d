/*
 * Serves either as a task completion listener or as a channel-medium getter over one untyped
 * target. onComplete casts target to ConnectionOwner.Handle and resets its channel with null,
 * while getChannelMedium casts it to the service and queries the medium for the id.
 */
package com.xiaomi.continuity;

import com.xiaomi.continuity.ressupplier.ChannelMonitor;

import connection.ConnectionOwner;

import app.tasks2.OnCompleteListener;

import app.tasks2.Task;

public final class ChannelMediumAdapter implements ChannelMonitor.IChannelMediumGetter, OnCompleteListener {
    public final Object target;

    public ChannelMediumAdapter(Object name) {
        this.target = name;
    }

    @Override
    public void onComplete(Task task) {
        ConnectionOwner.Handle handle = (ConnectionOwner.Handle) target;
        handle.channel.reset(null);
    }

    @Override
    public int getChannelMedium(int id) {
        ContinuityConnectionManagerService source = (ContinuityConnectionManagerService) target;
        return ContinuityConnectionManagerService.queryChannelMedium(source, id);
    }
}
