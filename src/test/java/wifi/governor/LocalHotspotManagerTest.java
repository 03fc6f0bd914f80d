package wifi.governor;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.LinkAddress;
import android.net.wifi.MicarSoftApClientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 42: the car local-only hotspot reports clients that join and leave. */
@RunWith(RobolectricTestRunner.class)
public class LocalHotspotManagerTest {

    @Test
    public void clientJoinAndLeaveAreReported() {
        LocalHotspotManager manager = LocalHotspotManager.getInstance(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        manager.clientListener = new LocalHotspotManager.ClientListener() {
            @Override
            public void onClientDisconnected(String mac) {
                events.add("left " + mac);
            }

            @Override
            public void onClientConnected(String mac, String ip) {
                events.add("joined " + mac + " " + ip);
            }
        };
        Map<String, MicarSoftApClientInfo> clients = new HashMap<>();
        clients.put("aa:bb:cc:dd:ee:ff", new MicarSoftApClientInfo(Collections.singletonList(
                new MicarSoftApClientInfo.AddressInfo(new LinkAddress("192.168.43.7/24"), "car"))));

        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(clients);
        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(clients);
        manager.callback.onLocalOnlyHotspotConnectedClientsChanged(new HashMap<>());

        assertEquals(List.of("joined aa:bb:cc:dd:ee:ff 192.168.43.7", "left aa:bb:cc:dd:ee:ff"), events);
        assertEquals(0, manager.connectedClients.size());
    }
}
