package coap.observe;

import org.eclipse.californium.core.coap.c_2;
import org.eclipse.californium.core.coap.d_2;

/**
 * Receives each notification as the request paired with its response.
 */
public interface ObserveListener {
   void onNotification(c_2 request, d_2 response);
}
