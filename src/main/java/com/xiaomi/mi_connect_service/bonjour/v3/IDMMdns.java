/*
 * Binds Java to the native mDNS engine in the micontinuity library, which is loaded when the class
 * is initialised. It exposes static native calls to initialise and shut down the engine, start and
 * stop queries, and register, update and unregister services. Answers and status come back through
 * an mdns_callback whose records arrive as mdns_rs_service objects, and the calls return int
 * codes.
 */
package com.xiaomi.mi_connect_service.bonjour.v3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IDMMdns {
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_SUCCESS = 0;

    /**
     * Standard DNS resource record type numbers, used as the type of a query.
     */
    public static final int RR_A = 1;
    public static final int RR_PTR = 12;
    public static final int RR_TXT = 16;
    public static final int RR_AAAA = 28;
    public static final int RR_SRV = 33;
    public static final int RR_NSEC = 47;
    public static final int RR_ANY = 255;


    /**
     * Named mDNS error codes, in a separate range from the RESULT values.
     */
    public static final int MDNS_ASYNCIO_ERROR = 48;
    public static final int MDNS_NET_ERROR = 49;
    public static final int MDNS_SOCKET_ERROR = 50;
    public static final int MDNS_PIPE_ERROR = 51;
    public static final int MDNS_TIMER_ERROR = 52;
    public static final int MDNS_QUERY_TIMEOUT = 53;

    static {
        // Runs once at class initialisation, and every native method below needs this library; if
        // it cannot be loaded, UnsatisfiedLinkError is thrown here.
        System.loadLibrary("micontinuity");
    }

    public static native int mdns_init();

    public static native int mdns_start_query(@Nullable byte[][] node, @NonNull String query, int type,
                                              int fd, @NonNull mdns_callback cb);
    public static native int mdns_stop_query(@NonNull String query, int type);
    public static native int mdns_register_service(@Nullable byte[][] node, @NonNull String name,
                                                   @NonNull String type, int port, @NonNull String hostname,
                                                   @NonNull byte[][] txts, @NonNull mdns_callback cb);

    public static native int mdns_update_service(@NonNull String name, @NonNull String type,
                                                 @NonNull byte[][] txt);
    public static native int mdns_unregister_service(@NonNull String name, @NonNull String type);
    public static native int mdns_uninit();


    /**
     * Source-retained marker annotations with no members: they document which int constants a
     * value comes from, but they are dropped at compile time and check nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MdnsError {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface QueryType {
    }

    /**
     * One discovered service record: interface, host, instance, type, port, addresses, TTL, and
     * TXT data as byte arrays.
     */
    public static class mdns_rs_service {
        public String ifname;
        public String hostname;
        public String instance;
        public String type;
        public int port;
        public String ipv4;
        public String ipv6;
        public int ttl;
        public byte[][] txt;
    }

    /**
     * Native code calls back through this interface; the services array may be null.
     */
    public interface mdns_callback {
        void onQuery(int service, @NonNull String host, @Nullable mdns_rs_service[] services);

        void onGoodbye(int service, @NonNull String host, @Nullable mdns_rs_service[] services);

        void onStatus(int status);
    }

}
