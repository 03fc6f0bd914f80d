package connection;

/** A client-side connection that ProxyWorkflowRunnable (type 1) starts. */
public interface ClientConnection {
    void connect();
}
