package spp;

/** Result of a frame handed to spp.queue.SppTransportV2: packet id, send code (0 sent, 1 confirmed, negative failures) and a message. */
public interface SendCallback {
    void onCallback2(int auxId, int code, String s);
}
