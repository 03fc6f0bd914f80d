/*
 * Builds a CoAP sender from a mail's fields: it reads host, port and path from the FieldSource,
 * assembles them into a CoapUri string and pairs that string with the shared client from
 * CoapConfig.
 */
package com.xiaomi.mi_connect_service.transmitor;

import org.eclipse.californium.core.CoapClient;

import coap.CoapUri;

import app.config.CoapConfig;

import app.coap.CoapDeliverer;

public final class TransmitRequestFactory {

    public static CoapDeliverer create(int typeCode, Mail.FieldSource fieldSource) {
        CoapConfig coapConfig = CoapConfig.getInstance();
        String host = (String) fieldSource.getField("", "host");
        // The value is cast to Integer and unboxed, so a port field of another type throws
        // ClassCastException.
        int port = (Integer) fieldSource.getField(-1, "port");
        // The first getField argument is the fallback, so a source with no "path" field uses the
        // type code as the path: typeCode 7 gives path "7".
        String path = (String) fieldSource.getField(String.valueOf(typeCode), "path");
        CoapUri coapUri = new CoapUri();
        coapUri.host = host;
        coapUri.port = Integer.toString(port);
        coapUri.pathSegments = new String[]{path};
        String uri = coapUri.toUriString();
        CoapClient coapClient = CoapConfig.getClient();

        return new CoapDeliverer(coapClient, uri);
    }

    public static final class InstanceHolder {
        public static final TransmitRequestFactory INSTANCE = new TransmitRequestFactory();
    }
}
