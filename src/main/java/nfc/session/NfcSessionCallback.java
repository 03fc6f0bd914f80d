package nfc.session;

/**
 * Told when an NFC session starts, so that it can reset its per-session state.
 */
public interface NfcSessionCallback {
    void onSessionStart();
}
