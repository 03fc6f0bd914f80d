/*
 * Connects a CoapFuture to a CoAP request as its CoapHandler, so that onLoad stores the response
 * and onError ends the future with an exception state.
 */
package coap;

import org.eclipse.californium.core.CoapHandler;
import org.eclipse.californium.core.CoapResponse;

public final class CoapFutureListener implements CoapHandler {
  public final CoapFuture future;

  public CoapFutureListener(CoapFuture future) {
    this.future = future;
  }

  @Override
  public void onLoad(CoapResponse response) {
    future.setResponse(response);
  }

  @Override
  public void onError() {
    future.onException();
  }
}
