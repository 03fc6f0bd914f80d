package com.xiaomi.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.google.gson.Gson;
import com.xiaomi.continuity.identity.MiAccountDeviceManagerNative;
import com.xiaomi.continuity.identity.account.RegionType;
import com.xiaomi.dm.constant.ErrCode;
import com.xiaomi.dm.retrofit.bean.ReturnResult;
import com.xiaomi.dm.service.FcmService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import account.TaskExecutor;

/**
 * Job 34: the device-management client. Its gateway has no address here (the first commit's region URLs are empty),
 * so the cloud requests themselves cannot run.
 */
@RunWith(RobolectricTestRunner.class)
public class DMClientTest {

    @Test
    public void pushMessageStartsADeviceListPull() throws Exception {
        long before = TaskExecutor.executor.getTaskCount();
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("evt", "devices");
        Robolectric.buildService(FcmService.class, push).create().startCommand(0, 1);

        assertEquals(before + 1, TaskExecutor.executor.getTaskCount());
        long deadline = System.currentTimeMillis() + 5000;
        while (TaskExecutor.executor.getCompletedTaskCount() < before + 1 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(before + 1, TaskExecutor.executor.getCompletedTaskCount());
    }

    /** The native runtime's init with a region the client does not serve is refused; every request then answers NOT_INIT. */
    @Test
    public void requestsOfAClientNotInitializedAnswerNotInit() {
        MiAccountDeviceManagerNative dm = new MiAccountDeviceManagerNative(RuntimeEnvironment.getApplication());
        dm.init("lyra-app", RegionType.USA.getType(), 5);

        assertFalse(Account.getInstance().initialized.get());
        for (String reply : new String[]{dm.getDeviceList(), dm.updateDevice("{}", 0), dm.deleteDevice()}) {
            assertEquals(ErrCode.NOT_INIT.getCode(), new Gson().fromJson(reply, ReturnResult.class).getCode());
        }
    }
}
