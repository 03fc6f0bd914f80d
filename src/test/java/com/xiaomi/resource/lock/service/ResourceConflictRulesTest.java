package com.xiaomi.resource.lock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Apps' lock requests are judged by the biz conflict rules (grab / yield). */
@RunWith(RobolectricTestRunner.class)
public class ResourceConflictRulesTest {
    private static final Uri LOCK = Uri.parse("content://com.xiaomi.resource.lock");

    private final Application app = RuntimeEnvironment.getApplication();

    private Bundle call(String method, String bizId, String device) {
        Call call = new Call(0);
        call.bizId = bizId;
        call.packageName = app.getPackageName();
        call.remoteDeviceId = device;
        call.requiredResource = new Resource("res:channel_wlan_only");
        call.noDecision = true;
        Bundle extras = new Bundle();
        extras.putParcelable("resource_call", call);
        return app.getContentResolver().call(LOCK, method, null, extras);
    }

    // Rules set through the provider: bizes with no rule between them hold channels side by side;
    // one that must yield to the holder is refused (naming the winner, also in its require_result
    // notify); one that may grab from it takes over and the holder is told of its release.
    @Test
    public void yieldingBizIsRefusedAndGrabbingBizTakesOver() {
        Bundle rules = new Bundle();
        rules.putString("biz_rules", "{\"version\":100000,\"phone_rules\":{"
                + "\"rule_yielder\":{\"yield\":[\"rule_owner\"]},\"rule_grabber\":{\"grab\":[\"rule_owner\"]}}}");
        app.getContentResolver().call(LOCK, "update_rules", null, rules);

        assertFalse(call("allocate", "rule_owner", "dev1").containsKey("error:msg"));
        assertFalse(call("allocate", "rule_other", "dev2").containsKey("error:msg"));
        assertNotNull(ResourcePool.getInstance().getResourceRecord("rule_other", "dev2"));

        Bundle refused = call("require", "rule_yielder", "dev3");
        assertEquals("reject preempt", refused.getString("error:msg"));
        assertEquals("rule_owner", refused.getString("error:winner_biz_id"));
        assertNull(ResourcePool.getInstance().getResourceRecord("rule_yielder", "dev3"));
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream().anyMatch(n ->
                n.uri.getPath().endsWith("_rule_yielder/require_result")
                        && "rule_owner".equals(n.uri.getQueryParameter("cur_biz_id"))));
        assertNotNull(ResourcePool.getInstance().getResourceRecord("rule_owner", "dev1"));

        assertFalse(call("allocate", "rule_grabber", "dev4").containsKey("error:msg"));
        assertNotNull(ResourcePool.getInstance().getResourceRecord("rule_grabber", "dev4"));
        assertNull(ResourcePool.getInstance().getResourceRecord("rule_owner", "dev1"));
        assertTrue(shadowOf(app.getContentResolver()).getNotifiedUris().stream().anyMatch(n ->
                n.uri.getPath().endsWith("_rule_owner/release_resource")
                        && "rule_grabber".equals(n.uri.getQueryParameter("winner_biz_id"))));

        call("release", "rule_grabber", "dev4");
        call("release", "rule_other", "dev2");
    }
}
