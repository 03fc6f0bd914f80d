/*
 * Task tagged "exception" whose execute always throws TimeoutException; run prints it, then finish
 * clears the channel scheduler's task so isPending becomes false.
 */
package ble.channel;

import java.util.concurrent.TimeoutException;

public final class TimeoutTask extends TaskScheduler.Task {
    public final CapabilityMask channel;

    public TimeoutTask(CapabilityMask channel) {
        super("exception");
        this.channel = channel;
    }

    @Override
    public final void execute() throws TimeoutException {
        throw new TimeoutException();
    }

    @Override
    public final void finish() {
        channel.scheduler.clearTask();
    }
}
