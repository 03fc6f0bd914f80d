/*
 * Decides whether a UDP response context belongs to a request context. In strict mode the peer
 * addresses must be equal, unless NetworkInterfacesUtil classes the request's address as a multi
 * address. When that check passes, or strict mode is off, the decision is left to the
 * definitions-based matching over the plain-UDP key in NAMES.
 */
package transport2;

import java.net.InetSocketAddress;

import org.eclipse.californium.elements.Definition;
import org.eclipse.californium.elements.Definitions;
import org.eclipse.californium.elements.DefinitionsEndpointContextMatcher;
import org.eclipse.californium.elements.EndpointContext;
import org.eclipse.californium.elements.UdpEndpointContext;
import org.eclipse.californium.elements.util.NetworkInterfacesUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlainUdpProtocol extends DefinitionsEndpointContextMatcher {

	public static final Logger LOG = LoggerFactory.getLogger(PlainUdpProtocol.class);

	public static final Definitions<Definition<?>> NAMES = new Definitions<Definition<?>>("udp plain").add(UdpEndpointContext.KEY_PLAIN);

	public final boolean strictAddressCheck;

	/**
	 * Strict address checking is the default.
	 */
	public PlainUdpProtocol() {
		this(true);
	}

	public PlainUdpProtocol(boolean strictAddressCheck) {
		super(NAMES, false);
		this.strictAddressCheck = strictAddressCheck;
	}

	@Override
	public final boolean isResponseRelatedToRequest(
		EndpointContext fromTask, EndpointContext toTask
	) {
		if (strictAddressCheck) {
			InetSocketAddress from = fromTask.getPeerAddress(), to = toTask.getPeerAddress();
			// A request sent to an address that isMultiAddress accepts may be answered from a
			// different peer, so the equality check is skipped for it.
			if( !from.equals(to) && !NetworkInterfacesUtil.isMultiAddress(from.getAddress())) {
				LOG.info("request {}:{} doesn't match {}:{}!", new Object[] {from.getAddress().getHostAddress(), from.getPort(),
						to.getAddress().getHostAddress(), to.getPort()});
				return false;
			}
		}
		// Reached only when the address check passed or is turned off; the superclass then
		// compares the NAMES entries of both contexts.
		return super.isResponseRelatedToRequest(fromTask, toTask);
	}
}
