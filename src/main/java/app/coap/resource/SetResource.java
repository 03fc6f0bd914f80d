/*
 * Handles CoAP PUT on a resource whose URI, split on "-", reads /gatt, characteristics and an
 * object id. A "notify" query value of 1 becomes a SET request and 0 an UNSET request to the
 * shared CoapResponder, each with the sender's address and that id. The responder's bytes come
 * back as CONTENT. A wrong URI, an unparsable notify value or a null result all answer NOT_FOUND.
 * GET is left to the parent.
 */
package app.coap.resource;

import com.xiaomi.mi_connect_service.coap.CoapHelper;

import app.ble3.Logger2;

import server.ConnectedAdvTask;

import coap.CoapResponder;
import coap.resources.QueryContext;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;

public final class SetResource extends ConnectedAdvTask {
    public SetResource(String name) {
        super(name);
    }

    @Override
    public final void handleGet(QueryContext context) {
        super.handleGet(context);
    }

    @Override
    public final void handlePut(QueryContext context) {
        Logger2.info("CoapSetResource", "handlePut: %s", new Object[]{context.exchange.getRequest().getPayloadString()});
        String uri = getURI();
        Logger2.info("CoapSetResource", "uri: %s", new Object[]{uri});
        // For example "/gatt-characteristics-42" splits into "/gatt", "characteristics" and "42";
        // the URI must supply at least three dash-separated parts for the indexes read below.
        String[] parts = uri.split("-");
        byte[] response = null;

        if (parts[0].equals("/gatt") && parts[1].equals("characteristics")) {
            String address = context.getRemoteAddress().getHostAddress();
            String objectId = parts[2];
            int port = context.exchange.getEndpoint().getAddress().getPort();
            int notify;
            try {
                // A missing parameter means parseInt(null), which also throws
                // NumberFormatException and ends in the same NOT_FOUND reply.
                notify = Integer.parseInt(context.getQueryParameter("notify"));
            } catch (NumberFormatException e) {
                Logger2.info("CoapSetResource", "Invalid request from %s", new Object[]{address});
                context.respond(CoAP.ResponseCode.NOT_FOUND);
                return;
            }

            // Only 0 and 1 reach the responder; any other number, such as 2, leaves response null
            // and so answers NOT_FOUND.
            if (notify != 0) {
                if (notify == 1) {
                    response = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.SET, null, port, new String[]{address, objectId});
                }
            } else {
                response = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.UNSET, null, port, new String[]{address, objectId});
            }
            if (response == null) {
                context.respond(CoAP.ResponseCode.NOT_FOUND);
            } else {
                Response coapResponse = new Response(CoAP.ResponseCode.CONTENT);
                coapResponse.setPayload(response);

                context.sendResponse(coapResponse);
            }
        } else {
            Logger2.d("CoapSetResource", "Error on resource name: %s", getName());
            context.respond(CoAP.ResponseCode.NOT_FOUND);
        }
    }

}
