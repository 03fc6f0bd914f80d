package com.xiaomi.resource.lock.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.resource.lock.common.Call;
import com.xiaomi.resource.lock.common.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
