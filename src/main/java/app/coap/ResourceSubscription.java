/*
 * Removes a subscriber's mail box from the server's root resource when its RxJava subscription is
 * cancelled.
 */
package app.coap;

import coap.resources.ExecutorResource;
import io.reactivex.functions.Cancellable;

public final class ResourceSubscription implements Cancellable {
	public final ExecutorResource resource;
	public final CoapSubscriber owner;

	public ResourceSubscription(CoapSubscriber coapSubscriber, CoapMailBox coapMailBox) {
		owner = coapSubscriber;
		resource = coapMailBox;
	}

	@Override
	public final void cancel() {
		owner.context.endpoint.getRoot().delete(resource);
	}
}
