/*
 * Handles CoAP PUT on a resource whose URI, split on "-", reads /gatt, characteristics, a
 * characteristic id and value, and forwards the request body to the shared CoapResponder. The
 * "role" query parameter picks the method: "server" sends NOTIFY and "client" sends WRITE, each
 * with the sender's address, the "port" query value and the id. A null result, a missing or
 * unknown role, or any other URI answers NOT_FOUND. GET is left to the parent.
 */
package app.coap.resource;

import com.xiaomi.mi_connect_service.coap.CoapHelper;

import app.ble3.Logger2;

import server.ConnectedAdvTask;

import coap.CoapResponder;
import coap.resources.QueryContext;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;

public final class WriteResource extends ConnectedAdvTask {

    public WriteResource(String name) {
        super(name);
    }

    @Override
    public final void handleGet(QueryContext context) {
        super.handleGet(context);
    }

    @Override
    public final void handlePut(QueryContext context) {
        Logger2.verbose("CoapWriteResource", "handlePut: %s", new Object[]{context.exchange.getRequest().getPayloadString()});
        String uri = getURI();
        // For example "/gatt-characteristics-7-value" yields id "7"; the URI must supply four
        // dash-separated parts for the checks below.
        String[] parts = uri.split("-");
        byte[] result = null;
        if (parts[0].equals("/gatt") && parts[1].equals("characteristics") && parts[3].equals("value")) {
            String deviceRole = context.getQueryParameter("role");
            String deviceAddress = context.getRemoteAddress().getHostAddress();
            int serverPort = context.exchange.getEndpoint().getAddress().getPort();
            // Taken as text from the query string, not from the connection, and passed on as null
            // when absent.
            String clientAddress = context.getQueryParameter("port");
            String cId = parts[2];
            // 获取请求体
            byte[] request = context.exchange.getRequest().getPayload();

            // A switch on a null String would throw NullPointerException, hence the guard; a role
            // other than the two cases leaves result null.
            if (deviceRole != null) {
                switch (deviceRole) {
                    case "server":
                        result = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.NOTIFY, request, serverPort, new String[]{deviceAddress, clientAddress, cId});
                        break;
                    case "client":
                        result = CoapResponder.Holder.INSTANCE.handleRequest(CoapHelper.GovernorMethod.WRITE, request, serverPort, new String[]{deviceAddress, clientAddress, cId});
                        break;
                }
            }
            if (result == null) {
                context.respond(CoAP.ResponseCode.NOT_FOUND);
            } else {
                Response coapResponse = new Response(CoAP.ResponseCode.CONTENT);
                coapResponse.setPayload(result);

                context.sendResponse(coapResponse);
            }
        } else {
            Logger2.d("CoapWriteResource", "Error on resource name: %s" + getName());
            context.respond(CoAP.ResponseCode.NOT_FOUND);
        }
    }
}
