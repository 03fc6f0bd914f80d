/*
 * Bridges a CoAP server to an RxJava Flowable of mails. Each subscription adds a new mail box
 * resource named after the id. Cancelling the subscription removes that resource again.
 */
package app.coap;

import com.xiaomi.mi_connect_service.transmitor.Mail;

import io.reactivex.annotations.NonNull;

import app.ble3.Logger2;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

public final class CoapSubscriber implements FlowableOnSubscribe<Mail<byte[]>> {

	public final CoapContext context;
	public final int id;

	public CoapSubscriber(CoapContext coapContext, int type) {
		context = coapContext;
		id = type;
	}

	public final void subscribe(@NonNull FlowableEmitter<Mail<byte[]>> flowableEmitter) {
		// The resource name is the decimal id, so id 7 gives a resource named 7.
		CoapMailBox coapMailBox = new CoapMailBox(this, String.valueOf(id), flowableEmitter);
		String message = "subscribe add resource " + coapMailBox.getName();
		Object[] args = new Object[0];
		Logger2.info("Transmitor", "CoapMailBox: " + message, args);
		context.endpoint.add(coapMailBox);
		// The resource is removed when the downstream cancels or the emitter terminates.
		flowableEmitter.setCancellable(new ResourceSubscription(this, coapMailBox));
	}
}
