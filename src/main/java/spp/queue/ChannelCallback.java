package spp.queue;

/** Told the result of one write on an SPP or BLE channel: 0 written, negative on failure. */
public interface ChannelCallback {
    void onResult(int resultCode);
}
