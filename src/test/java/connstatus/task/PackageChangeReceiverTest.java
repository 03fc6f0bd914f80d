package connstatus.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    @Test
    public void packageAddedIsForwardedToTheListenerPackage() {
        Application app = RuntimeEnvironment.getApplication();
        PackageChangeReceiver.register(app);

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app")));
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> forwarded = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.xiaomi.dist.pms.action.PACKAGE_CHANGE".equals(i.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, forwarded.size());
        Intent intent = forwarded.get(0);
        assertEquals("com.milink.service", intent.getPackage());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, intent.getStringExtra("pkgAction"));
        assertEquals("com.example.app", intent.getStringExtra("pkgName"));
    }
}
