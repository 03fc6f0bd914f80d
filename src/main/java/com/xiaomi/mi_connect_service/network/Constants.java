/*
 * Constants for a cloud service client: HTTP method names, a base URL built from a domain suffix,
 * and three endpoints (lv2Cert, getCert, checkdids), each given as a bare path, a path with the
 * "/app" prefix and a full URL.
 */
package com.xiaomi.mi_connect_service.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Constants {
    public static final String MI_CONNECT = "miconnect";
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;

    /**
     * Source retention means the compiler discards this annotation, so it never appears in class
     * files or at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Method {
    }
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";

    public static final String DOMAIN_SUFFIX = ".io.cloud.example";
    /**
     * Only this URL is derived from DOMAIN_SUFFIX; the full endpoint URLs below repeat the host as
     * literal text.
     */
    public static final String BASE_URL = "https://st-idm.api" + DOMAIN_SUFFIX;

    public static final String PATH_PREFIX = "/app";
    /**
     * For each endpoint, PREFIXED_PATH equals PATH_PREFIX plus PATH, and URL equals BASE_URL plus
     * PREFIXED_PATH. All are written as literals, so changing BASE_URL or PATH_PREFIX does not
     * update them.
     */
    public static final String LV2_CERT_PREFIXED_PATH =
    "/app/appgateway/miot/miconnect_server/MiconnectService/common/lv2Cert";
    public static final String LV2_CERT_PATH =
    "/appgateway/miot/miconnect_server/MiconnectService/common/lv2Cert";
    public static final String LV2_CERT_URL =
    "https://st-idm.api.io.cloud.example/app/appgateway/miot/miconnect_server/MiconnectService/common/lv2Cert";
    public static final String GET_CERT_PREFIXED_PATH =
    "/app/appgateway/miot/miconnect_server/MiconnectService/common/getCert";
    public static final String GET_CERT_PATH =
    "/appgateway/miot/miconnect_server/MiconnectService/common/getCert";
    public static final String GET_CERT_URL =
    "https://st-idm.api.io.cloud.example/app/appgateway/miot/miconnect_server/MiconnectService/common/getCert";
    public static final String CHECK_DIDS_PREFIXED_PATH =
    "/app/appgateway/miot/miconnect_server/MiconnectService/common/checkdids";
    public static final String CHECK_DIDS_PATH =
    "/appgateway/miot/miconnect_server/MiconnectService/common/checkdids";
    public static final String CHECK_DIDS_URL =
    "https://st-idm.api.io.cloud.example/app/appgateway/miot/miconnect_server/MiconnectService/common/checkdids";
}
