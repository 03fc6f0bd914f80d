package transport2;

import java.net.InetSocketAddress;

import netutil.AddressFormat;
import text.StringConcat;

public final class UdpEndpoint extends AwarePublishSpecifier {

    public UdpEndpoint(final InetSocketAddress address) {
        // Plain UDP endpoint: attributes hold only the "PLAIN" name, with an empty value.
        super(address, null, null, AwarePublishSpecifier.createAttributes("PLAIN", ""));
    }

    @Override
    public final String toString() {
        // Renders as UDP(<address>), using the display form of the socket address.
        return StringConcat.concat("UDP(", AddressFormat.toDisplayString(address), ")");
    }

}
