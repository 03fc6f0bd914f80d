/*
 * Keeps the message sequence numbers for the one shared NFC session. requestIndex is the next
 * request number expected, and responseIndex is the next number handed out for replies.
 * onSessionStart resets both to zero.
 */
package nfc.session;

import java.util.concurrent.atomic.AtomicInteger;

import app.ble3.Logger2;

public final class NfcSession implements NfcSessionCallback {
    public AtomicInteger responseIndex;
    public AtomicInteger requestIndex;
    public Object lock;

    /**
     * All fields are set in the static initializer before INSTANCE is assigned, so anyone who
     * reads INSTANCE sees a complete object.
     */
    public static final class SingletonHolder {
        public static final NfcSession INSTANCE;

        static {
            NfcSession nfcsessionmanager = new NfcSession();
            nfcsessionmanager.responseIndex = new AtomicInteger(0);
            nfcsessionmanager.requestIndex = new AtomicInteger(0);
            nfcsessionmanager.lock = new Object();
            INSTANCE = nfcsessionmanager;
        }
    }

    @Override // nfc.session.NfcSessionCallback
    public final void onSessionStart() {
        Logger2.debug("NfcSessionManager", "--onSessionStart--");
        synchronized (this.lock) {
            this.requestIndex.set(0);
        }
        this.responseIndex.set(0);
    }

    public final void checkRequestIndex(int receivedIndex) {
        synchronized (this.lock) {
            int expectedIndex = this.requestIndex.get();
            // Gaps and a repeat of the expected value are accepted. With 3 expected, receiving 5
            // moves it to 6 and receiving 3 moves it to 4. Receiving 2 only logs a warning and
            // leaves it at 3.
            if (receivedIndex >= expectedIndex) {
                this.requestIndex.set(receivedIndex + 1);
            } else {
                Logger2.warn("NfcSessionManager", "！！！收到的消息序列号错乱，requestIndex:" + receivedIndex);
            }
        }
    }

    public final int nextResponseIndex() {
        AtomicInteger atomicinteger = this.responseIndex;
        Logger2.debug("NfcSessionManager", "generateResponseIndex" + atomicinteger.get());
        // Returns the value before the increment, so the first call after onSessionStart yields 0
        // and the next yields 1.
        return atomicinteger.getAndAdd(1);
    }
}
