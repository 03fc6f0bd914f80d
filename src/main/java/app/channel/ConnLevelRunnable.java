/*
 * Runs on a posted message and either retries or stops the owning workflow's current state, picked
 * by the message's connLevel extra.
 */
package app.channel;

import app.callback3.StateInfo;

public final class ConnLevelRunnable implements Runnable {

    public final ConnectWorkflow channelOwner;
    public final StateInfo message;

    public ConnLevelRunnable(ConnectWorkflow channelOwner, StateInfo message) {
        this.channelOwner = channelOwner;
        this.message = message;
    }

    @Override
    public void run() {
        int level = (Integer) message.getExtra(2, "connLevel");
        // Only level 1 retries; every other value stops all.
        if (level == 1) {
            channelOwner.currentState.retry();
        } else {
            channelOwner.currentState.stopAll();
        }
    }
}
