/*
 * Relays one local broadcast to the registered NFC sessions. start() registers the nested receiver
 * with LocalBroadcastManager for the com.xiaomi.aiot.nfc.message action. Each matching broadcast
 * then calls onSessionStart on every listener added through addListener. Both paths share the
 * listener set and take lock around it, so an add and a fan-out do not run at the same time.
 */
package nfc.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.xiaomi.mi_connect_service.MyApplication;

import java.util.HashSet;
import java.util.Iterator;

public final class NfcMessageDispatcher implements NfcSessionRegistry
{

    /**
     * A raw HashSet, and NfcSession does not override equals, so adding the same session twice
     * keeps one entry and that session is notified once per broadcast.
     */
    public HashSet listeners = new HashSet();
    public Object lock = new Object();
    public Object startLock = new Object();
    /**
     * Built once and bound to this dispatcher, so start() always registers this same receiver
     * object.
     */
    public MessageReceiver receiver = new MessageReceiver(this);

    @Override
    public final void addListener(NfcSession nfcsessionmanager)
    {
        synchronized(lock)
        {
            listeners.add(nfcsessionmanager);
        }
    }

    @Override
    public final void start()
    {
        LocalBroadcastManager.getInstance(MyApplication.getContext()).registerReceiver(receiver, new IntentFilter("com.xiaomi.aiot.nfc.message"));
        synchronized(startLock)
        {
        }
    }

    public static final class MessageReceiver extends BroadcastReceiver
    {

        public final NfcMessageDispatcher dispatcher;

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // The filter already limits the action; this check returns early for any other intent
            // that reaches the receiver.
            if (!"com.xiaomi.aiot.nfc.message".equals(intent.getAction()))
            {
                return;
            }
            // The dispatcher's lock is held for the whole loop, and the callbacks run inside it.
            // The lock is reentrant, so a listener that calls addListener from onSessionStart
            // would change the set during the iteration.
            synchronized(dispatcher.lock)
            {
                for(Iterator iterator = dispatcher.listeners.iterator(); iterator.hasNext();)
                {
                    NfcSessionCallback callback = (NfcSessionCallback) iterator.next();
                    callback.onSessionStart();
                }
            }
        }

        public MessageReceiver(NfcMessageDispatcher nfcmessagedispatcher)
        {
            super();
            dispatcher = nfcmessagedispatcher;
        }
    }


}
