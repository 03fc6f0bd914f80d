/*
 * Callback that gets each notification response along with its request.
 */
package coap.observe;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.core.coap.Response;

public interface ObserveListener {
   void onNotification(Request request, Response response);
}
