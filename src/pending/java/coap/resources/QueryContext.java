package coap.resources;

import java.net.InetAddress;
import java.util.HashMap;

import server.ConnectedAdvTask;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.d_2;
import org.eclipse.californium.core.network.Exchange;

/**
 * Per-request view of an exchange: the resource it targets plus the parsed query parameters.
 */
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
		if (exchange.n.f().j().size() > 0) {
			// queryMap stays null when the request has no query entries, so read it through
			// getQueryParameter.
			queryMap = new HashMap();
			for (String p : exchange.n.f().j()) {
				final int idx = p.indexOf("=");
				// "a=1" maps a to 1, and "flag" maps flag to "true". "=x" has idx 0, so it is
				// stored whole with "true". A repeated key keeps its last value.
				if (idx > 0)
					queryMap.put(p.substring(0, idx), p.substring(idx + 1));
				else
					queryMap.put(p, Boolean.TRUE.toString());
			}
		} else
			queryMap = null;
	}

	public InetAddress getRemoteAddress() {
		return exchange.n.j.b().getAddress();
	}

	public String getQueryParameter(final String name) {
		// Returns null both for a missing key and when no query was sent.
		return (queryMap != null ? (String)queryMap.get(name) : null);
	}

	public void respond(CoAP.ResponseCode status) {
		final d_2 response = new d_2(status);
		this.sendResponse(response);
	}

	public void sendResponse(final d_2 response) {
		// take the context from the exchange if the response has none
		if (response.h_3 == null)
			response.t(exchange.o.j);
		exchange.j(response);
	}
}
