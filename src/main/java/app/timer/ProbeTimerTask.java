/*
 * Each time the timer fires, discovery on the adapter reached through the owner's resetter is
 * cancelled and then started again.
 */
package app.timer;

import java.util.TimerTask;

public final class ProbeTimerTask extends TimerTask {
    public final GattClient owner;

    @Override
    public final void run() {
        owner.resetter.adapter.cancelDiscovery();
        owner.resetter.adapter.startDiscovery();
    }

    public ProbeTimerTask(GattClient owner) {
        this.owner = owner;
    }
}
