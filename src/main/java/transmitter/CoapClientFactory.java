/*
 * Lazily creates one CoapMailMatcher for the process and opens it before publishing it in the
 * volatile instance field. Double-checked locking on the class means only the first call's
 * CoapServer is used, and later arguments are ignored.
 */
package transmitter;

import app.coap.CoapMailMatcher;

import org.eclipse.californium.core.CoapServer;

public final class CoapClientFactory {

    public static volatile CoapMailMatcher instance;

    public static CoapClient getInstance(final CoapServer connectionConfig) {
        if (instance == null) { synchronized (CoapClientFactory.class) {
            if (instance == null) {
                final CoapMailMatcher client = new CoapMailMatcher(connectionConfig);

                // Opening happens before assignment, so no thread can see an unopened client
                // through instance.
                client.open();
                instance = client;
            }
        }}
        return instance;
    }

    public static final class SingletonHolder {
        public static final CoapClientFactory INSTANCE = new CoapClientFactory();
    }

}
