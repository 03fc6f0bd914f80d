package transport2;

import java.net.InetSocketAddress;

import logging.AppLogger;
import logging.AppLoggers;
import netutil.NetworkChecks;

public final class PlainUdpProtocol extends AwarePublishPeerSpecifier {

	public static final AppLogger LOG = AppLoggers.getLogger(PlainUdpProtocol.class);

	public static final String NAMES[] = {"PLAIN"};

	public final boolean strictAddressCheck;

	public PlainUdpProtocol() {
		this(true);
	}

	/**
	 * Passing false skips the address comparison and defers entirely to the inherited match.
	 */
	public PlainUdpProtocol(boolean strictAddressCheck) {
		super("udp plain", NAMES, false);
		this.strictAddressCheck = strictAddressCheck;
	}

	@Override
	public final boolean matches(
		ConnectedAdvTask fromTask, ConnectedAdvTask toTask
	) {
		// Under strict checking, the two task addresses must be equal unless the source is a
		// multicast address. A mismatch is logged and rejected before the inherited check runs.
		if (strictAddressCheck) {
			InetSocketAddress from = fromTask.getAddress(), to = toTask.getAddress();
			if( !from.equals(to) && !NetworkChecks.isMulticastAddress(from.getAddress())) {
				LOG.info("request {}:{} doesn't match {}:{}!", new Object[] {from.getAddress().getHostAddress(), from.getPort(),
						to.getAddress().getHostAddress(), to.getPort()});
				return false;
			}
		}
		return super.matches(fromTask, toTask);
	}
}
