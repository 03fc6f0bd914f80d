package app.reactive;

/** Interface for queue-fused operators. */
public interface FusionQueue<T> extends SimpleQueue<T> {

  /** Requests fusion with the given mode. */
  int requestFusion(int mode);
}
