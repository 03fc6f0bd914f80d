/*
 * Answers CoAP GET requests that carry a "uuid" query parameter by passing the uuid, the sender's
 * host address and the local endpoint port to the shared CoapResponder as a READ request. A
 * missing uuid or a null result answers NOT_FOUND; otherwise the bytes are logged as text and
 * returned as a CONTENT payload. PUT is left to the ConnectedAdvTask parent.
 */
package app.coap.resource;

import com.xiaomi.mi_connect_service.coap.CoapHelper;

import app.ble3.Logger2;

import server.ConnectedAdvTask;

import coap.CoapResponder;
import coap.resources.QueryContext;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;

public final class ReadResource extends ConnectedAdvTask {

    public ReadResource(String name) {
        super(name);
    }

    @Override
    public final void handleGet(QueryContext context) {
        Logger2.verbose("CoapReadResource", "handleGet: %s", new Object[]{context.exchange.getRequest().getPayloadString()});
        String address = context.getRemoteAddress().getHostAddress();
        int port = context.exchange.getEndpoint().getAddress().getPort();
        if (context.getQueryParameter("uuid") == null) {
            Logger2.info("CoapReadResource", "Invalid request from %s", new Object[]{address});
            context.respond(CoAP.ResponseCode.NOT_FOUND);
        } else {
            String value = context.getQueryParameter("uuid");
            // Unlike FIND, READ also receives the sender's address, as the second argument after
            // the uuid.
            byte[] response = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.READ, null, port, new String[]{value, address});
            if (response == null) {
                Logger2.d("CoapReadResource", "no response text");
                context.respond(CoAP.ResponseCode.NOT_FOUND);
            } else {
                // Decoded with the platform default charset only for the log; the raw bytes are
                // what is sent.
                Logger2.verbose("CoapReadResource", new String(response));

                Response coapResponse = new Response(CoAP.ResponseCode.CONTENT);
                coapResponse.setPayload(response);

                context.sendResponse(coapResponse);
            }

        }
    }

    @Override
    public final void handlePut(QueryContext context) {
        super.handlePut(context);
    }
}
