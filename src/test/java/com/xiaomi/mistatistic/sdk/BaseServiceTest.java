package com.xiaomi.mistatistic.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.xiaomi.mistatistic.sdk.data.StatEventPojo;

import lib.mistat.sdk.remote.IStatEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    @Test
    public void insertedEventIsReadAndUpdatedThroughTheBinder() throws Exception {
        ServiceController<BaseService> controller = Robolectric.buildService(BaseService.class).create();
        BaseService service = controller.get();
        StatEventPojo event = new StatEventPojo();
        event.key = "k";
        event.category = "c";
        event.value = "1";
        event.timeStamp = 100;
        service.onStartCommand(new Intent().putExtra(BaseService.EXTRA_TYPE, BaseService.ACTION_INSERT)
                .putExtra(BaseService.EXTRA_EVENT, event), 0, 1);
        service.onStartCommand(new Intent().putExtra(BaseService.EXTRA_TYPE, BaseService.ACTION_UPDATE)
                .putExtra(BaseService.EXTRA_KEY, "k").putExtra(BaseService.EXTRA_CATEGORY, "c")
                .putExtra(BaseService.EXTRA_NEW_VALUE, "2"), 0, 2);

        IStatEventService binder = IStatEventService.Stub.asInterface(service.onBind(new Intent()));
        assertEquals(1, binder.getEventCount());
        assertEquals("2", binder.getEvent("k", "c").value);
        assertEquals(1, binder.getEvents(100).size());
        event.value = "3"; // a second insert of the key and category replaces the event
        service.onStartCommand(new Intent().putExtra(BaseService.EXTRA_TYPE, BaseService.ACTION_INSERT)
                .putExtra(BaseService.EXTRA_EVENT, event), 0, 3);
        assertEquals(1, binder.getEventCount());
        assertEquals("3", binder.getEvent("k", "c").value);

        service.onStartCommand(new Intent().putExtra(BaseService.EXTRA_TYPE, BaseService.ACTION_DELETE_BEFORE)
                .putExtra(BaseService.EXTRA_TIME_STAMP, 101L), 0, 4);
        assertEquals(0, binder.getEventCount());
    }
}
