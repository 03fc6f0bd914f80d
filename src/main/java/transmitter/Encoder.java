/*
 * Converts a value of type U into bytes, and may fail with IOException.
 */
package transmitter;

import java.io.IOException;

public interface Encoder<U> {

    byte[] encode(U var) throws IOException;

}
