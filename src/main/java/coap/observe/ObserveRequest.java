package coap.observe;

import context.RequestContext;
import org.eclipse.californium.core.coap.c_2;

public final class ObserveRequest {

   /**
    * Request to establish an observe relation.
    */
   public final c_2 request;
   public final RequestContext context;

   public ObserveRequest(c_2 request, RequestContext context) {
      if (request == null) {
         throw new NullPointerException("request must not be null");
      }
      // Requests that fail F(0) are rejected. The context is not checked and may be null.
      if (!request.F(0)) {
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
