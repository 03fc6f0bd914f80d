/*
 * An endpoint context for a plain UDP peer: it carries the peer address, no identity, and the
 * plain-UDP attribute that PlainUdpProtocol's definitions compare. It prints as "UDP(address)".
 */
package transport2;

import java.net.InetSocketAddress;

import org.eclipse.californium.elements.MapBasedEndpointContext;
import org.eclipse.californium.elements.UdpEndpointContext;
import org.eclipse.californium.elements.util.StringUtil;

public final class UdpEndpoint extends MapBasedEndpointContext {

    public UdpEndpoint(final InetSocketAddress address) {
        // The null argument leaves the context with no peer identity.
        super(address, null, new MapBasedEndpointContext.Attributes().add(UdpEndpointContext.KEY_PLAIN, ""));
    }

    @Override
    public final String toString() {
        return "UDP(" + StringUtil.toDisplayString(getPeerAddress()) + ")";
    }

}
