package server;

import coap.resources.QueryContext;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.network.Exchange;

/**
 * A CoAP server resource whose handlers take the exchange as a QueryContext: the request is
 * dispatched by its method code; a method the resource does not handle answers METHOD_NOT_ALLOWED.
 */
public class ConnectedAdvTask extends CoapResource {

    public ConnectedAdvTask(String name) {
        super(name);
    }

    @Override
    public void handleRequest(Exchange exchange) {
        handleRequest(new QueryContext(exchange, this));
    }

    public void handleRequest(QueryContext context) {
        switch (context.exchange.getRequest().getCode()) {
            case GET: handleGet(context); break;
            case POST: handlePost(context); break;
            case PUT: handlePut(context); break;
            case DELETE: handleDelete(context); break;
            default: context.respond(CoAP.ResponseCode.METHOD_NOT_ALLOWED);
        }
    }

    public void handleGet(QueryContext context) {
        context.respond(CoAP.ResponseCode.METHOD_NOT_ALLOWED);
    }

    public void handlePost(QueryContext context) {
        context.respond(CoAP.ResponseCode.METHOD_NOT_ALLOWED);
    }

    public void handlePut(QueryContext context) {
        context.respond(CoAP.ResponseCode.METHOD_NOT_ALLOWED);
    }

    public void handleDelete(QueryContext context) {
        context.respond(CoAP.ResponseCode.METHOD_NOT_ALLOWED);
    }
}
