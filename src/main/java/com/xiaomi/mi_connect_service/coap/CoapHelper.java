/*
 * Shared constants for the idm-core CoAP service: query keys, the client and server role values, a
 * default port of 56666, a 30-second timeout and a retry limit of 5. GovernorMethod pairs each
 * method with an argument count, and CoapUriBuilder assembles a coap URI string from host, port,
 * path segments and query strings. Each builder setter returns the builder so calls can chain, and
 * build() reads whatever fields are set when it runs.
 */
package com.xiaomi.mi_connect_service.coap;

public class CoapHelper {

    public static final String VALUE_SUFFIX = "-value";

    // Define service related variables
    public final static String SERVICE_NAME = "idm-core";
    public static final String GATT_CHARACTERISTICS = "gatt-characteristics";
    /**
     * Evaluates to "gatt-characteristics-", and the value constant below evaluates to
     * "gatt-characteristics-value".
     */
    public static final String GATT_CHARACTERISTICS_PREFIX = GATT_CHARACTERISTICS + '-';
    public static final String GATT_CHARACTERISTICS_VALUE = GATT_CHARACTERISTICS + VALUE_SUFFIX;

    // Define the query keys
    public static final String KEY_UUID = "uuid";
    public static final String KEY_PORT = "port";
    public static final String KEY_ROLE = "role";
    public static final String KEY_NOTIFY = "notify";

    public static final String ROLE_SERVER = "server";
    public static final String ROLE_CLIENT = "client";

    public static final int DEFAULT_PORT = 56666;
    public static final int TIMEOUT_MS = 30 * 1000;
    public static final int MAX_RETRY = 5;
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;

    /**
     * Each argNum is a sum of VALUE_ONE: FIND is 1, READ, SET and UNSET are 2, and WRITE and
     * NOTIFY are 3.
     */
    public enum GovernorMethod {
        READ(VALUE_ONE + VALUE_ONE),
        WRITE(VALUE_ONE + VALUE_ONE + VALUE_ONE),
        NOTIFY(VALUE_ONE + VALUE_ONE + VALUE_ONE),
        FIND(VALUE_ONE),
        SET(VALUE_ONE + VALUE_ONE),
        UNSET(VALUE_ONE + VALUE_ONE);
        public final int argNum;

        GovernorMethod(int argNum) {
            this.argNum = argNum;
        }
    }

    public static class CoapUriBuilder {
        public static final String DEFAULT_SCHEME = "coap";
        public static final String PATH_SEPARATOR = "/";

        public String host;
        /**
         * Port is kept as text so setPortText can supply any string, while the int constructor and
         * setPort convert with Integer.toString.
         */
        public String port;
        public String scheme;
        public String[] paths;
        public String[] queries;

        public CoapUriBuilder(String host, int port) {
            this.host = host;
            this.port = Integer.toString(port);
        }

        public CoapUriBuilder() {
        }

        public CoapUriBuilder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public CoapUriBuilder setHost(String host) {
            this.host = host;
            return this;
        }

        public CoapUriBuilder setPort(int port) {
            this.port = Integer.toString(port);
            return this;
        }

        public CoapUriBuilder setPortText(String portText) {
            this.port = portText;
            return this;
        }

        public CoapUriBuilder setPaths(String... paths) {
            this.paths = paths;
            return this;
        }

        public CoapUriBuilder setQueries(String... queries) {
            this.queries = queries;
            return this;
        }

        public String build() {
            StringBuilder builder = new StringBuilder();
            if (this.scheme == null) {
                this.scheme = DEFAULT_SCHEME;
            }

            builder.append(scheme).append("://").append(host).append(":").append(port);
            for (String path : paths) {
                builder.append(PATH_SEPARATOR).append(path);
            }
            if (queries != null && queries.length > 0) {
                builder.append("?");
                for (int i = 0; i < queries.length; i++) {
                    builder.append(queries[i]);
                    // The & goes only between entries, so a single query yields "?q" with no
                    // trailing separator.
                    if (i < queries.length - 1) {
                        builder.append("&");
                    }
                }
            }
            return builder.toString();
        }
    }


}
