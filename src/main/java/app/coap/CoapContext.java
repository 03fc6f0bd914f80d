package app.coap;

import coap.client.ConnectionConfig;

/**
 * Holds the endpoint that subscribers add resources to and remove them from.
 */
public final class CoapContext {
	public final ConnectionConfig endpoint;

	public CoapContext(ConnectionConfig connection) {
		endpoint = connection;
	}
}
