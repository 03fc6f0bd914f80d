package spp.queue;

/** Result of an SppPacket sent through SppController: packet id, result code (0 success, negative failures) and a message. */
public interface SendCallback {
    void onCallback(int packetId, int code, String message);
}
