/*
 * Exposes one CoAP resource per subscription and turns each incoming request into a CoapMail
 * emitted to a Flowable. Requests for a box run on its own single worker thread, so its mails are
 * emitted in arrival order. The request's Exchange travels with the mail as its attachment, which
 * leaves replying to whoever consumes the mail. The owning subscriber supplies both the type field
 * and the server the box removes itself from.
 */
package app.coap;

import com.google.common.collect.ImmutableMap;

import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;

import coap.resources.ExecutorResource;
import org.eclipse.californium.elements.util.ExecutorsUtil;
import org.eclipse.californium.elements.util.NamedThreadFactory;
import transmitter.PubSubLog;
import io.reactivex.FlowableEmitter;

import org.eclipse.californium.elements.EndpointContext;

public final class CoapMailBox extends ExecutorResource {
	public final FlowableEmitter subscriber;
	public final CoapSubscriber owner;

	public CoapMailBox(CoapSubscriber coapSubscriber, String resource, FlowableEmitter subscriber) {
		super(resource);
		this.owner = coapSubscriber;
		this.subscriber = subscriber;
		// A one-thread pool serializes handleRequest for this resource. The thread name carries
		// the resource name, for example ConcurrentCoapResource-5# for id 5.
		ExecutorService pool = ExecutorsUtil.newFixedThreadPool(1, new NamedThreadFactory("ConcurrentCoapResource-" + resource + "#"));
		executor = pool;
	}

	@Override // coap.resources.ExecutorResource
	public final void handleRequest(Exchange exchange) {
		long currentTimeMillis = System.currentTimeMillis();
		PubSubLog.errorArgs("CoapMailBox", "handleRequest enter");

		EndpointContext sourceContext = exchange.getRequest().getSourceContext();
		String address = (sourceContext == null ? null : sourceContext.getPeerAddress().getAddress()).getHostAddress();
		PubSubLog.logArgs("Peer host is %s", address);

		// The sender address records the peer host and the owning subscriber's id as type.
		ImmutableMap fields = ImmutableMap.builder().put("host", address).put("type", owner.id).build();
		Object[] args = new Object[1];
		CoapMail.CoapAddress coapAddress = new CoapMail.CoapAddress();
		coapAddress.fields = fields;
		byte[] payload = exchange.getRequest().getPayload();
		PubSubLog.logArgs("CoapMailBox", "content is %s", exchange.getRequest().getPayloadString());
		CoapMail coapMail = new CoapMail(coapAddress, null, 0, payload);
		// The exchange is kept so the consumer can send the response; no reply is sent here when
		// the mail is delivered.
		coapMail.attachment = exchange;
		args[0] = coapMail.toString();
		PubSubLog.logArgs("CoapMailBox", "Create new mail %s", args);
		// A cancelled emitter has no consumer. In that case the box unregisters itself from the
		// root and answers 4.04, so the request still gets a reply.
		if (!subscriber.isCancelled()) {
			subscriber.onNext(coapMail);
		} else {
			CoapContext coapContext = owner.context;
			coapContext.endpoint.getRoot().delete(this);
			exchange.sendResponse(new Response(CoAP.ResponseCode.NOT_FOUND));
		}
		long currentTimeMillis2 = System.currentTimeMillis();
		PubSubLog.errorArgs("CoapMailBox", "handleRequest exit, took %d milliseconds", currentTimeMillis2 - currentTimeMillis);
	}
}
