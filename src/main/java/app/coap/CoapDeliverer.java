/*
 * Sends a byte payload to one CoAP URI as a blocking POST and returns the reply body. Calls are
 * serialized per deliverer instance. Connector failures surface as IOException. No response, or
 * any code other than CHANGED, yields an empty array.
 */
package app.coap;

import java.io.IOException;

import app.ble3.Logger2;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.MediaTypeRegistry;
import org.eclipse.californium.elements.exception.ConnectorException;

import transmitter.Encoder;
import transmitter.PubSubLog;

public final class CoapDeliverer implements Encoder<byte[]> {
	public final CoapClient client;

	public CoapDeliverer(CoapClient coapClient, String uri) {
		Object[] args = {uri};
		Logger2.warn("Transmitor", "CoapDeliverer: Create new coap deliverer, uri %s", args);
		client = coapClient;
		// Clears any fixed destination context so requests go to the address of the URI set next.
		client.setDestinationContext(null);
		client.setURI(uri);
	}

	@Override
	public final byte[] encode(byte[] value) throws IOException {
		byte[] payload = value;
		// Locking on the deliverer keeps one POST in flight at a time for this instance.
		synchronized (CoapDeliverer.this) {
			byte[] result = new byte[0];
			CoapResponse coapResponseWrapper;
			PubSubLog.errorArgs("CoapDeliverer", "Synchronous post enter");
			try {
				// UNDEFINED sends no Content-Format option. The synchronous post returns null when
				// no response arrives.
				coapResponseWrapper = client.post(payload, MediaTypeRegistry.UNDEFINED);
			} catch (ConnectorException e) {
				// Only the cause is wrapped, so the ConnectorException itself is not in the
				// exception chain.
				throw new IOException(e.getCause());
			}

			if (coapResponseWrapper == null) {
				PubSubLog.errorArgs("CoapDeliverer", "Synchronous post exit fail, empty response");
			} else {
				CoAP.ResponseCode responseCode = coapResponseWrapper.getCode();
				// Only 2.04 CHANGED counts as success. For example, a 4.04 reply logs its code and
				// leaves result as the empty array.
				if (responseCode != CoAP.ResponseCode.CHANGED) {
					PubSubLog.errorArgs("CoapDeliverer", "Synchronous post exit fail, code %d", responseCode.value);
				} else {
					PubSubLog.errorArgs("CoapDeliverer", "Synchronous post exit success");
					result = coapResponseWrapper.getPayload();
				}
			}
			return result;
		}
	}
}
