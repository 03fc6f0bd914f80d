/*
 * Holds the CoAP server that mail box resources are added to and removed from.
 */
package app.coap;

import org.eclipse.californium.core.CoapServer;

public final class CoapContext {
	public final CoapServer endpoint;

	public CoapContext(CoapServer connection) {
		endpoint = connection;
	}
}
