/*
 * Builds an IDMResponse that echoes the request's ids, with the given code and message and an
 * empty payload.
 */
package com.xiaomi.idm.api;

import com.google.protobuf.ByteString;
import com.xiaomi.idm.api.proto.IDMServiceProto;

public final class ResponseBuilder {
    public static IDMServiceProto.IDMResponse buildResponse(int code, String msg, IDMServiceProto.IDMRequest request) {
        // Null inputs become "", because protobuf setters reject null. With a null request, all
        // three ids become "".
        msg = msg == null ? "" : msg;
        String requestId = request == null ? "" : request.getRequestId();
        String serviceId = request == null ? "" : request.getServiceId();
        String clientId = request == null ? "" : request.getClientId();
        // The response payload is always empty; only the code and message carry the result.
        byte[] empty = new byte[0];

        return IDMServiceProto.IDMResponse.newBuilder()
                .setRequestId(requestId)
                .setServiceId(serviceId)
                .setClientId(clientId)
                .setCode(code)
                .setMsg(msg)
                .setResponse(ByteString.copyFrom(empty))
                .build();
    }
}
