/*
 * Handles replies from the interconnection service on the manager's HandlerThread. Each capability
 * reply code copies one value from the message bundle into the manager while holding the manager's
 * lock and then signals its condition, which wakes a thread blocked in sendRequestMessageAndAwait.
 * The soft AP interface and P2P connection codes instead post work to the same handler, so that
 * work runs later on this thread. Unknown codes return false, leaving the message to the Handler's
 * own handleMessage.
 */
package app.interconnect;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.continuity.miwear.core.MiwearCallbackRunnable;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class InterconnectionMessageHandler implements Handler.Callback {
    public final InterconnectionManager manager;

    public InterconnectionMessageHandler(InterconnectionManager manager) {
        this.manager = manager;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        InterconnectionManager manager = this.manager;
        int what = message.what;
        // Non-null here, because this callback only runs when the manager created that handler
        // with it.
        Handler handler = manager.handler;
        ReentrantLock lock = manager.lock;
        Condition condition = manager.condition;
        switch (what) {
            // Version reply: stores the int under the lock and wakes all waiters; signalAll must
            // be called while holding the lock or it throws IllegalMonitorStateException.
            case 8193:
                try {
                    lock.lock();
                    manager.version = message.getData().getInt("version");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            case 8194:
                try {
                    lock.lock();
                    manager.wifiChipModel = message.getData().getString("wifi_chip_model");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            case 8195:
                try {
                    lock.lock();
                    manager.p2pChannel165 = message.getData().getBoolean("p2p_channel_165");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            case 8196:
                try {
                    lock.lock();
                    manager.p2p160Mode = message.getData().getBoolean("p2p_160_mode");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            // Like the other capability codes, this reply signals waiters so a pending await
            // returns.
            case 8197:
                try {
                    lock.lock();
                    message.getData().getBoolean("hbs");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            case 8198:
                try {
                    lock.lock();
                    message.getData().getInt("dbs");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            // Posted rather than run inline, so the soft AP work executes after this message is
            // finished, still on the handler thread.
            case 8199: {
                String softApIface = message.getData().getString("soft_ap_iface");
                handler.post(new MiwearCallbackRunnable(softApIface, 3));
                break;
            }
            // Connection details are read from the bundle, and CallbackNotifier is posted to
            // notify every registered InterconnectionListener on this thread.
            case 8200: {
                BaseBundle data = message.getData();
                boolean isGo = data.getBoolean("is_go");
                String thisDeviceMac = data.getString("this_device_mac");
                String thisDeviceIp = data.getString("this_device_ip");
                String peerDeviceMac = data.getString("peer_device_mac");
                String peerDeviceIp = data.getString("peer_device_ip");
                P2pDevicesInfo info = new P2pDevicesInfo();
                info.isGo = isGo;
                info.deviceMac = thisDeviceMac;
                info.peerMac = peerDeviceMac;
                info.deviceIp = thisDeviceIp;
                info.peerIp = peerDeviceIp;
                handler.post(new CallbackNotifier());
                break;
            }
            case 8201:
                try {
                    lock.lock();
                    manager.p2pEapolIpAlloc = message.getData().getBoolean("p2p_eapol_ip_alloc");
                    condition.signalAll();
                } finally {
                    lock.unlock();
                }
                break;
            // Returning false lets Handler.handleMessage see codes this callback does not handle.
            default:
                return false;
        }
        return true;
    }
}
