/*
 * Answers CoAP GET requests that carry a "uuid" query parameter by passing the uuid and the local
 * endpoint port to the shared CoapResponder as a FIND request. A missing uuid or a null result
 * answers NOT_FOUND; otherwise the returned bytes go back as a CONTENT payload. PUT is left to the
 * ConnectedAdvTask parent.
 */
package app.coap.resource;

import com.xiaomi.mi_connect_service.coap.CoapHelper;

import app.ble3.Logger2;

import server.ConnectedAdvTask;

import coap.CoapResponder;
import coap.resources.QueryContext;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;

public final class FindResource extends ConnectedAdvTask {
    public FindResource(String name) {
        super(name);
    }

    @Override
    public final void handleGet(QueryContext context) {
        Logger2.info("CoapFindResource", "handleGet: %s", new Object[] {context.exchange.getRequest().getPayloadString()});
        // Port of the local endpoint that received the request, not the sender's port.
        int port = context.exchange.getEndpoint().getAddress().getPort();
        // Sender's host address, used here only in the log line.
        String address = context.getRemoteAddress().getHostAddress();
        if (context.getQueryParameter("uuid") == null) {
            Logger2.info("CoapFindResource", "Invalid request from %s", new Object[]{address});
            context.respond(CoAP.ResponseCode.NOT_FOUND);
        } else {
            String value = context.getQueryParameter("uuid");
            byte[] result = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.FIND, null, port, new String[]{value});
            if (result == null) {
                context.respond(CoAP.ResponseCode.NOT_FOUND);
            } else {
                Response response = new Response(CoAP.ResponseCode.CONTENT);

                response.setPayload(result);

                context.sendResponse(response);
            }
        }
    }

    @Override
    public final void handlePut(QueryContext context) {
        super.handlePut(context);
    }
}
