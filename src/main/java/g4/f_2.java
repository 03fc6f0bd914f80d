package g4;

/** A consumer of heartbeat information. */
public interface f_2 {
}
