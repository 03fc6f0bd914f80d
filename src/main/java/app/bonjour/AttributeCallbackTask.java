/*
 * Runnable that, once an attribute listener is set on the handler, registers it with the shared
 * CoapResponder and wires a CoAP client to it. The returned handle becomes the client's default
 * port, the handler's message adapter is registered under code 32, and the client is published in
 * the handler's pendingHandler.
 */
package app.bonjour;

import com.xiaomi.mi_connect_service.AttrListener;

import app.ble3.Logger2;
import app.coap.CoapMailMatcher;
import coap.CoapResponder;
import transmitter.CoapClient;
import transmitter.CoapClientFactory;

public final class AttributeCallbackTask implements Runnable {
    public final CoapMessageHandler handler;

    public AttributeCallbackTask(CoapMessageHandler coapMessageHandler) {
        this.handler = coapMessageHandler;
    }

    @Override
    public final void run() {
        Logger2.info("BonjourGovernor-v3", "The attributecallback %s has been set", this.handler.attributeCallback);
        AttrListener callback = this.handler.attributeCallback;
        // With no listener set nothing is registered, and pendingHandler keeps whatever it held
        // before.
        if (callback != null) {
            CoapResponder responder = CoapResponder.Holder.INSTANCE;
            // The handle lands in a static field, so every CoapMessageHandler shares it.
            CoapMessageHandler.attributeHandle = responder.addEndpoint(56666, callback, this.handler.governor);
            CoapClientFactory.SingletonHolder.INSTANCE.getClass();
            CoapClient cl = CoapClientFactory.getInstance(responder.coapServer);
            int port = CoapMessageHandler.attributeHandle;
            ((CoapMailMatcher) cl).setDefaultPort(port);
            ((CoapMailMatcher) cl).registerCallback(32, this.handler.messageAdapter);
            // This is where the client becomes visible to other users of the handler.
            this.handler.pendingHandler.set(cl);
        }
    }
}
