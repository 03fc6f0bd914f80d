package com.xiaomi.miot.local.sdk.manager;

import static org.junit.Assert.assertEquals;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TranslateServiceTest {

    @Test
    public void specRequestsOfATranslatedModelBecomeDeviceRpc() throws Exception {
        TranslateService service = TranslateService.getInstance();

        JSONObject get = service.buildGetPropRequest("zimi.powerstrip.v2", 2, 2);
        assertEquals("get_prop", get.getString("method"));
        assertEquals("temperature", get.getJSONArray("params").getString(0));

        JSONObject set = service.buildSetRequest("zimi.powerstrip.v2", 2, 1, true);
        assertEquals("set_power", set.getString("method"));
        assertEquals("on", set.getJSONArray("params").getString(0));
    }
}
