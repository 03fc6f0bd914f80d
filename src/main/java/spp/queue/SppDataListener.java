package spp.queue;

/** Takes the bytes an SppChannel receives. */
public interface SppDataListener {
    void onDataReceived(byte[] data);
}
