package util;

import utils.ConnectedAdvTask;

/** Log helpers of DmGatewayClient: masked ids and one-line messages. */
public final class LogUtils {

    public static String mask(int keepStart, int keepEnd, String value) {
        return ConnectedAdvTask.mask(keepStart, keepEnd, value);
    }

    /** The message on one line, so a remote text cannot forge log lines. */
    public static String sanitize(String message) {
        return message == null ? null : message.replace('\r', ' ').replace('\n', ' ');
    }
}
