package coap.observe;

import org.eclipse.californium.core.coap.Request;
import org.eclipse.californium.elements.EndpointContext;

public final class ObserveRequest {

   /**
    * Request to establish an observe relation.
    */
   public final Request request;
   public final EndpointContext context;

   public ObserveRequest(Request request, EndpointContext context) {
      if (request == null) {
         throw new NullPointerException("request must not be null");
      }
      // Requests without observe=0 are rejected. The context is not checked and may be null.
      if (!request.isObserve()) {
         throw new IllegalArgumentException("request has no observe=0 option");
      }
      this.request = request;
      this.context = context;
   }

   @Override
   public String toString() {
      return request.toString();
   }
}
