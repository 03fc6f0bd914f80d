package com.xiaomi.continuity.staticmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import com.xiaomi.continuity.netbus.DeviceTypeV2;
import com.xiaomi.continuity.networking.NetworkingFilter;
import com.xiaomi.continuity.networking.NetworkingFilterParser;
import com.xiaomi.continuity.networking.ServiceFilter;
import com.xiaomi.continuity.staticmanager.staticdisc.DiscConfigInfo;
import com.xiaomi.continuity.staticmanager.staticdisc.DiscFilterParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The XML filters that apps declare for static discovery and networking listeners. */
@RunWith(RobolectricTestRunner.class)
public class StaticConfigParsersTest {

    /** An app's resources whose only XML resource is the given document. */
    private static Resources appResources(String xml) {
        Resources own = RuntimeEnvironment.getApplication().getResources();
        return new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser pull = Xml.newPullParser();
                    pull.setInput(new StringReader(xml));
                    AttributeSet attrs = Xml.asAttributeSet(pull);
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) ->
                                    method.getName().equals("close") ? null
                                    : method.getDeclaringClass() == AttributeSet.class ? method.invoke(attrs, args)
                                    : method.invoke(pull, args));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    // Disc filters: the root must be <disc_filters>; a <filter> needs a service id of 1-8
    // characters (padded to 8); extFlag parts are OR-ed, and one bad part drops the whole value.
    @Test
    public void discFiltersRefuseMalformedEntries() {
        assertTrue(new DiscFilterParser("disc_filters",
                appResources("<other><filter serviceId=\"1\"/></other>"), 1).parse().isEmpty());

        List<DiscConfigInfo> infos = new DiscFilterParser("disc_filters", appResources("<disc_filters>"
                + "<service serviceId=\"1\"/>"
                + "<filter mediumTypes=\"ble\"/>"
                + "<filter serviceId=\"123456789\"/>"
                + "<filter serviceId=\"1a2\" extFlag=\"1|4|16\" discSameAccount=\"true\" privacySecurity=\"x\"/>"
                + "<filter serviceId=\"abcdefgh\" extFlag=\"1||4\"/>"
                + "</disc_filters>"), 1).parse();

        assertEquals(2, infos.size());
        assertEquals("000001a2", infos.get(0).getServiceId());
        assertEquals("21", infos.get(0).getExtendFlags());
        assertTrue(infos.get(0).getDiscSameAccount());
        assertFalse(infos.get(0).getDiscSameGroup());
        assertEquals(0, infos.get(0).getPrivacySecurity());
        assertEquals("abcdefgh", infos.get(1).getServiceId());
        assertNull(infos.get(1).getExtendFlags());
    }

    // Networking listener filters: a filter needs a service name; the pipe lists become flags
    // and type lists, unknown names are dropped, and with no listener types only serviceOnline passes.
    @Test
    public void networkingFiltersBecomeServiceFilters() {
        List<NetworkingFilter> filters = new NetworkingFilterParser("networking_service_filters",
                appResources("<networking_service_filters>"
                        + "<filter packageName=\"com.example.a\"/>"
                        + "<filter packageName=\"com.example.a\" serviceName=\"svc\" deviceTypes=\"pad|no_such|miwear_all\""
                        + " trustedTypes=\"trustGroup|sameAccount|bogus\" mediumTypes=\"wlan|ble|wlan\""
                        + " listenerTypes=\"deviceChanged|ServiceOffline\"/>"
                        + "<filter serviceName=\"bare\"/>"
                        + "</networking_service_filters>"), 1).parse();

        assertEquals(2, filters.size());
        NetworkingFilter full = filters.get(0);
        assertTrue(full.filterListenerType("serviceOffline"));
        assertTrue(full.filterListenerType("deviceChanged"));
        assertFalse(full.filterListenerType("serviceOnline"));
        ServiceFilter serviceFilter = full.toServiceFilter();
        assertEquals("com.example.a", serviceFilter.getServiceFilter().getPackageName());
        assertEquals("svc", serviceFilter.getServiceFilter().getName());
        assertEquals(Arrays.asList(DeviceTypeV2.PAD,
                16777217, 16777218, 16777219, 16777220, 16777344), serviceFilter.getDeviceTypeFilter());
        assertEquals(Arrays.asList(1, 2), serviceFilter.getTrustedTypeFilter());
        assertEquals(Arrays.asList(2, 128), serviceFilter.getMediumTypeFilter());

        NetworkingFilter bare = filters.get(1);
        assertTrue(bare.filterListenerType("serviceOnline"));
        assertFalse(bare.filterListenerType("serviceChanged"));
        assertTrue(bare.toServiceFilter().getDeviceTypeFilter().isEmpty());
    }
}
