/*
 * Single-method callback that receives a UwbSession.
 */
package uwb;

public interface ChannelConsumer {
    void accept(UwbSession session);
}
