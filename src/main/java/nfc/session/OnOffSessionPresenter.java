/*
 * Feeds NFC field events from the NfcMessagePublisher singleton to registered sessions. start()
 * subscribes this object as a state callback, and each field-on event resets every session through
 * onSessionStart.
 */
package nfc.session;

import java.util.HashSet;
import java.util.Iterator;

import app.ble3.Logger2;

import app.nfc2.NfcMessagePublisher;

/**
 * Relays publisher callbacks to registered sessions. Only onFieldOn fans out; onFieldOff
 * does nothing.
 */
public final class OnOffSessionPresenter implements NfcSessionRegistry, NfcMessagePublisher.NfcStateCallback {
    /**
     * A HashSet, so a session added twice is held and notified only once.
     */
    public HashSet listeners = new HashSet();
    public Object lock = new Object();

    @Override // nfc.session.NfcSessionRegistry
    public final void addListener(NfcSession nfcsessionmanager) {
        synchronized (this.lock) {
            this.listeners.add(nfcsessionmanager);
        }
    }

    @Override // app.nfc2.NfcMessagePublisher.NfcStateCallback
    public final void onFieldOff() {
    }

    @Override // app.nfc2.NfcMessagePublisher.NfcStateCallback
    public final void onFieldOn() {
        Logger2.debug("FiledOnOffSessionPresenter", "---notifyStart---");
        // This is the same lock that addListener takes, and it stays held while the callbacks run,
        // so a callback must not add listeners.
        synchronized (this.lock) {
            Iterator it = this.listeners.iterator();
            while (it.hasNext()) {
                ((NfcSessionCallback) it.next()).onSessionStart();
            }
        }
    }

    @Override // nfc.session.NfcSessionRegistry
    public final void start() {
        NfcMessagePublisher.NfcMessagePublisherHolder.INSTANCE.addStateCallback(this);
    }
}
