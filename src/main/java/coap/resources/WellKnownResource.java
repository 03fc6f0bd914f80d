/*
 * Serves the resource named "core". A request is answered by listing the children of the given
 * root resource in CoAP link format, filtered by at most one query option.
 */
package coap.resources;

import java.util.List;

import server.ConnectedAdvTask;

import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.LinkFormat;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.server.resources.Resource;

public final class WellKnownResource extends ConnectedAdvTask {
    public final Resource root;

    public WellKnownResource(final Resource root) {
        super("core");
        this.root = root;
    }

    @Override
    public final void handleRequest(final QueryContext context) {
        final Response response;
        final List<String> search = context.exchange.getRequest().getOptions().getUriQuery();
        // More than one query option is refused with BAD_OPTION and a plain-text message, content
        // format 0.
        if (search.size() > 1) {
            response = new Response(CoAP.ResponseCode.BAD_OPTION);
            response.setPayload("only one search query is supported!");
            response.getOptions().setContentFormat(0);
        } else {
            final StringBuilder builder = new StringBuilder();
            for (final Resource child : root.getChildren())
                LinkFormat.serializeTree(child, search, builder);
            // Trims the separator left after the last serialized link; a builder of length 0 or 1
            // is left as it is.
            if (builder.length() > 1)
                builder.setLength(builder.length() - 1);
            response = new Response(CoAP.ResponseCode.CONTENT);
            response.setPayload(builder.toString());
            // Content format 40 is application/link-format.
            response.getOptions().setContentFormat(40);
        }
        context.sendResponse(response);
    }
}
