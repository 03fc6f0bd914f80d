/*
 * Network helpers that find a local non-loopback IPv4 address, look up a peer's MAC and check
 * dotted-quad IPv4 syntax. The MAC lookup runs two external processes in order. First ping probes
 * the peer, and only if ping exits with status 0 does "ip neigh show" read that peer's neighbour
 * entry. Every failure path returns "00:00:00:00:00:00".
 */
package app.ble3;

import com.xiaomi.mi_connect_service.ExceptionMessageUtil;
import com.xiaomi.wearable.wear.api.DataParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetCommonApi {

    public static String getLocalIpAddress() {
        try {
            Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration addresses = ((NetworkInterface) interfaces.nextElement()).getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) addresses.nextElement();
                    // Interfaces and addresses are scanned in enumeration order and IPv6 addresses
                    // are skipped, so the first IPv4 address that is not loopback wins.
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException |NullPointerException e) {
            e.printStackTrace();
            Logger2.warn("NetCommonAPI", ExceptionMessageUtil.appendExceptionMessage(e, new StringBuilder("getIpAddressString: ")));
        }
        // This is returned when no address matches or the scan fails; a null enumeration surfaces
        // as NullPointerException in the catch above.
        return "0.0.0.0";
    }

    public static String getMacByIp(String ip) {
        Logger2.debug("NetCommonAPI", "getMacAddress: " + DataParser.lastSixChars(ip));
        String macStr = "00:00:00:00:00:00";
        try {
            // Pass the address as a single argument so it cannot add extra command options.
            String[] cmd = {"ping", "-c", "1", "-w", "2", String.valueOf(ip)};
            // With "-c 1 -w 2" ping sends one request and gives up after two seconds, which bounds
            // the waitFor below.
            Process ping = Runtime.getRuntime().exec(cmd);
            int waitFor;
            try {
                waitFor = ping.waitFor();
            } finally {
                // The ping process is destroyed in finally, so it is cleaned up even when waitFor
                // is interrupted.
                ping.destroy();
            }
            Logger2.debug("NetCommonAPI", "getMacAddress exec ping: " + ip);
            // An exit status of 0 means a reply arrived, so the neighbour table should now hold an
            // entry for this address.
            if (waitFor == 0) {
                Process exec = Runtime.getRuntime().exec(new String[]{"ip", "neigh", "show", String.valueOf(ip)});
                try {
                    InputStream inputStream = exec.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    try {
                        // Only the first output line is examined; no output, or a FAILED entry,
                        // keeps the default.
                        String line = reader.readLine();
                        if (line != null && !line.contains("FAILED")) {
                            String[] result = line.split("\\s+");
                            // A resolved entry has the form "address dev interface lladdr mac
                            // state", so after splitting on whitespace the MAC is field 4; shorter
                            // lines keep the default.
                            if (result.length >= 5) {
                                Logger2.debug("NetCommonAPI", result[0] + "," + result[4]);
                                Logger2.info("NetCommonAPI", "getMacAddress found mac address of ip: " + DataParser.lastSixChars(ip));
                                macStr = result[4];
                            }
                        }
                    } finally {
                        reader.close();
                    }
                } finally {
                    exec.destroy();
                }
            }
        } catch (IOException | InterruptedException e) {
            Logger2.debug("NetCommonAPI", "getMacAddress exec arp: " + ip + " exception");
            e.printStackTrace();
        }
        Logger2.debug("NetCommonAPI", "getMacAddress exec arp: " + ip);
        // On an exception the default zero address is still returned after logging.
        return macStr;
    }

    public static boolean isValidIpv4(String ipAddress) {
        // An empty string fails here, while a null argument throws NullPointerException.
        if (ipAddress.length() == 0) {
            return false;
        }
        // The appended dot makes every octet end in a dot, so the loop treats the last octet like
        // the others.
        ipAddress = ipAddress + ".";
        int dotCounter = 0;
        int start = 0;
        while (start < ipAddress.length()) {
            int dotPos = ipAddress.indexOf('.', start);
            // dotPos equal to start means an empty octet, as in "1..2.3", which ends the scan
            // early.
            if (dotPos <= start) {
                break;
            }
            // A fifth octet fails, so "1.2.3.4.5" is rejected.
            if (dotCounter == 4) {
                return false;
            }
            try {
                // Non-numeric octets throw and fail the check, and each numeric octet must lie
                // within 0 to 255.
                int value = Integer.parseInt(ipAddress.substring(start, dotPos));
                if (value < 0 || value > 255) {
                    return false;
                }
                start = dotPos + 1;
                dotCounter++;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return dotCounter == 4;
    }
}
