/*
 * Transport contract: send bytes, close or reset, and register the ReadDispatcher for incoming
 * data.
 */
package uwb;

public interface UwbChannel {

    public interface ReadCallback {
    }

    void close();

    void reset();

    int send(byte[] data);

    boolean setReadCallback(ReadDispatcher cb);
}
