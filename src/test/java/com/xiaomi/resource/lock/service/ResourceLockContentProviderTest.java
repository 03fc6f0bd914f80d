package com.xiaomi.resource.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.resource.lock.common.AllocationResult;
import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resourcelock.ResourceLockManager;
import app.resourcelock.ResourcePool;

@RunWith(RobolectricTestRunner.class)
public class ResourceLockContentProviderTest {

    @Test
    public void allocateHoldsTheLockUntilRelease() {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.xiaomi.resource.lock");
        Call call = new Call(0);
        call.bizId = "biz_a";
        call.packageName = app.getPackageName();
        call.remoteDeviceId = "dev1";
        call.requiredResource = new Resource("res:channel_wlan_only");
        call.noDecision = true;
        Bundle extras = new Bundle();
        extras.putParcelable("resource_call", call);

        Bundle out = app.getContentResolver().call(uri, "allocate", null, extras);
        assertNotNull(out);
        assertFalse(out.containsKey("error:msg"));
        assertNotNull(ResourcePool.getInstance().getResourceRecord("biz_a", "dev1"));

        app.getContentResolver().call(uri, "release", null, extras);
        assertNull(ResourcePool.getInstance().getResourceRecord("biz_a", "dev1"));
    }

    /**
     * A biz holding a Wi-Fi channel keeps it when it asks for any channel again, but a request
     * for P2P only cannot reuse it (and, with no medium decision here, fails).
     */
    @Test
    public void heldWlanChannelIsReusedUnlessP2pOnlyIsRequired() {
        Application app = RuntimeEnvironment.getApplication();
        Call held = call(app, "res:channel_wlan_only");
        held.noDecision = true;
        assertEquals(0, ResourceLockManager.getInstance().allocate(app, held).resultCode);

        AllocationResult reuse = ResourceLockManager.getInstance().allocate(app, call(app, "res:channel_p2p"));
        assertEquals(0, reuse.resultCode);
        assertEquals("res:channel_wlan", reuse.availableResource.type);

        assertNotEquals(0, ResourceLockManager.getInstance().allocate(app, call(app, "res:channel_p2p_only")).resultCode);
    }

    /** An allocation that fails (a type the lock has no task for) leaves no task behind for the next one of that biz. */
    @Test
    public void failedAllocationDoesNotFailTheNextOne() {
        Application app = RuntimeEnvironment.getApplication();
        Call unknown = call(app, "res:camera");
        unknown.bizId = "biz_c";
        assertEquals(1, ResourceLockManager.getInstance().allocate(app, unknown).resultCode);

        Call wlan = call(app, "res:channel_wlan_only");
        wlan.bizId = "biz_c";
        wlan.noDecision = true;
        assertEquals(0, ResourceLockManager.getInstance().allocate(app, wlan).resultCode);
        ResourceLockManager.getInstance().release(app, wlan);
    }

    private static Call call(Application app, String type) {
        Call call = new Call(0);
        call.bizId = "biz_b";
        call.packageName = app.getPackageName();
        call.remoteDeviceId = "dev2";
        call.requiredResource = new Resource(type);
        return call;
    }
}
