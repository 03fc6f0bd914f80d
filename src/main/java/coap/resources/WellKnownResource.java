package coap.resources;

import java.util.List;

import links.LinkSerializer;
import server.ConnectedAdvTask;
import server.ConnectionConfig;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.d_2;

/**
 * Serves the link listing for every child of root, filtered by at most one search query.
 */
public final class WellKnownResource extends ConnectedAdvTask {
    public final CoapResource root;

    public WellKnownResource(final ConnectionConfig.Options root) {
        super("core");
        this.root = root;
    }

    @Override
    public final void handleRequest(final QueryContext context) {
        final d_2 response;
        final List<String> search = context.exchange.n.f().j();
        // More than one query entry is refused with BAD_OPTION rather than combined.
        if (search.size() > 1) {
            response = new d_2(CoAP.ResponseCode.BAD_OPTION);
            response.v("only one search query is supported!");
            response.f().n(0);
        } else {
            final StringBuilder builder = new StringBuilder();
            for (final CoapResource coapResource : root.getChildren())
                LinkSerializer.serializeTree(coapResource, search, builder);
            // Trims the last character of the listing; results of length 0 or 1 are left as they
            // are.
            if (builder.length() > 1)
                builder.setLength(builder.length() - 1);
            response = new d_2(CoAP.ResponseCode.CONTENT);
            response.v(builder.toString());
            response.f().n(40);
        }
        context.sendResponse(response);
    }
}
