package coap;

import coapcore.CoapResponseCallback;
import coapcore.CoapResponseWrapper;

/**
 * Routes response callbacks into the future. Success stores the response and wakes waiters; an
 * error makes get() return null.
 */
public final class CoapFutureAdapter implements CoapResponseCallback {
  public final CoapFuture future;

  public CoapFutureAdapter(CoapFuture future) {
    this.future = future;
  }

  @Override
  public void onSuccess(CoapResponseWrapper response) {
    future.setResponse(response);
  }

  @Override
  public void onError() {
    future.onException();
  }
}
