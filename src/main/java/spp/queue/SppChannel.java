package spp.queue;

/** A byte channel (SPP socket or GATT characteristics) under the wear transport queue: opened, written, closed. */
public interface SppChannel {
    void open();

    int getMaxPayloadSize();

    void setReceiver(SppDataListener receiver);

    void write(byte[] data, ChannelCallback callback);

    void close();
}
