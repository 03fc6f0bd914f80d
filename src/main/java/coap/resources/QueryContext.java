/*
 * Wraps one CoAP exchange together with the resource handling it. It parses the request's URI
 * query options into a map once, at construction. Responses are sent back through the exchange,
 * addressed to the requester's source context.
 */
package coap.resources;

import java.net.InetAddress;
import java.util.HashMap;

import server.ConnectedAdvTask;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;

public final class QueryContext {

	public final ConnectedAdvTask resource;
	public final HashMap queryMap;
	public final Exchange exchange;

	public QueryContext(final Exchange exchange, final ConnectedAdvTask resource) {
		if(exchange == null)
			throw new NullPointerException("exchange must not be null");

		if(resource == null)
			throw new NullPointerException("resource must not be null");

		this.exchange = exchange;
		this.resource = resource;

		// parse query parameters
		if (exchange.getRequest().getOptions().getUriQuery().size() > 0) {
			queryMap = new HashMap();
			for (String p : exchange.getRequest().getOptions().getUriQuery()) {
				final int idx = p.indexOf("=");
				if (idx > 0)
					queryMap.put(p.substring(0, idx), p.substring(idx + 1));
				else
					queryMap.put(p, Boolean.TRUE.toString());
			}
		} else
			queryMap = null;
	}

	public InetAddress getRemoteAddress() {
		return exchange.getRequest().getSourceContext().getPeerAddress().getAddress();
	}

	public String getQueryParameter(final String name) {
		// queryMap is null when the request had no query options, so every lookup then returns
		// null.
		return (queryMap != null ? (String)queryMap.get(name) : null);
	}

	public void respond(CoAP.ResponseCode status) {
		final Response response = new Response(status);
		this.sendResponse(response);
	}

	public void sendResponse(final Response response) {
		// take the context from the exchange if the response has none
		if (response.getDestinationContext() == null)
			response.setDestinationContext(exchange.getRequest().getSourceContext());
		exchange.sendResponse(response);
	}
}
