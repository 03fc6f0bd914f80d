package g4;

/** A consumer of heartbeat information. */
public interface HeartbeatConsumer {
}
