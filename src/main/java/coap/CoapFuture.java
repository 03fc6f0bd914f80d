/*
 * Holds one CoAP response for a thread waiting on it. Callback threads call setResponse,
 * onException or cancel under the object's monitor, and get blocks on that monitor until the state
 * leaves NEW or COMPLETING. Only NORMAL returns the stored response; every other final state makes
 * get return null.
 */
package coap;

import org.eclipse.californium.core.CoapResponse;
import app.ble3.Logger2;

public final class CoapFuture {
  private static final String TAG = "CoAPFuture";

  public State2 state = State2.NEW;
  public CoapResponse response;

  public enum State2 {
    NEW(0),
    COMPLETING(1),
    NORMAL(2),
    EXCEPTIONAL(3),
    CANCELLED(4),
    INTERRUPTED(5);
    private int stateVal;

    State2(int stateVal) {
      this.stateVal = stateVal;
    }

    public final int getStateVal() {
      return stateVal;
    }
  }

  /**
   * A second response while NORMAL replaces the first. After cancel, an exception or an interrupt,
   * the response is only logged and dropped.
   */
  public synchronized void setResponse(CoapResponse resp) {
    switch (state) {
      case NEW:
      case COMPLETING:
      case NORMAL:
        state = State2.NORMAL;
        response = resp;
        notifyAll();
        break;
      default:
        Logger2.error(TAG, "Bad thing happened cause state %d", state.getStateVal());
        break;
    }
  }

  public synchronized void cancel() {
    Logger2.debug(TAG, "state %d: cancel", state.getStateVal());
    switch (state) {
      case NEW:
      case COMPLETING:
        Logger2.debug(TAG, "This request was canceled, other get invoke will return null");
        state = State2.CANCELLED;
        notifyAll();
        break;
      default:
        Logger2.error(TAG, "Task has finished with state %d", state.getStateVal());
        break;
    }
  }

  /**
   * Unlike cancel, this moves to EXCEPTIONAL from any state, even after a response, so a later get
   * returns null.
   */
  public synchronized void onException() {
    Logger2.debug(TAG, "state %d: onException", state.getStateVal());
    state = State2.EXCEPTIONAL;
    notifyAll();
  }

  public synchronized CoapResponse get() {
    while (true) {
      switch (state) {
        case NEW:
        case COMPLETING:
          try {
            this.wait();
          } catch (InterruptedException e) {
            Logger2.error(TAG, "request was interrupted");
            // Every later get also returns null, because INTERRUPTED falls to the default case.
            state = State2.INTERRUPTED;
            e.printStackTrace();
            return null;
          }
          // Loops back to recheck the state, since wait can also return without any state change.
          continue;
        case NORMAL:
          return response;
        default:
          Logger2.error(TAG, "Unsafe State %d, return null", state.getStateVal());
          return null;
      }
    }
  }
}
