/*
 * Declares a client that sends a request, given by a code and a path, to a connection and
 * endpoint, and returns a Reply. It also registers, by id, parsers that turn incoming CoAP message
 * protos into lists. Reply carries a success flag, a hasValue flag and a byte payload. Two shared
 * constant replies cover plain success and failure.
 */
package transmitter;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.proto.CoapMessageProto;

import java.util.ArrayList;
import java.util.Arrays;

public interface CoapClient<T> {

    @NonNull
    public Reply send(
            int code, int path,
            ConnectionInfo2 connectionInfo, EndPoint endPoint);

    public void registerCallback(int commId, MessageParser<T> messageParser);

    static final class Reply {

        public boolean success = true;

        //是否有值的
        public boolean hasValue = false;
        @NonNull
        public byte[] value = new byte[0];

        @Override
        public final String toString() {
            return "Reply{" +
                    "success=" + success +
                    ", hasValue=" + hasValue +
                    ", value=" + Arrays.toString(value) +
                    '}';
        }
    }

    interface MessageParser<U> {

        public ArrayList convert(final CoapMessageProto.CoapMessages incoming, Object... objects);

    }

    /**
     * These are single shared instances with public mutable fields, so changing a field changes it
     * for every user.
     */
    public static final Reply successReply = new Reply();
    public static final Reply failureReply = createFailureReply();

    /**
     * Starts from a default Reply and clears only success, so hasValue stays false.
     */
    static Reply createFailureReply() {
        final Reply reply = new Reply();
        reply.success = false;
        return reply;
    }

}
