package bluetooth.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioPathManagerTest {

    /** A route switch to the headset profile starts call audio and shows the route. */
    @Test
    public void routeToHeadsetStartsCallAudioAndShowsTheRoute() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothA2dp a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ReflectionHelpers.ClassParameter.from(Context.class, context),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(BluetoothA2dp.A2DP, a2dp);
        AudioPathManager manager = new AudioPathManager(context);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        ReflectionHelpers.callInstanceMethod(manager.a2dpProfile, "setActiveDevice",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, device));

        context.sendBroadcast(new Intent("com.android.bluetooth.notification_new").putExtra("route", 3));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AudioManager.MODE_IN_COMMUNICATION, context.getSystemService(AudioManager.class).getMode());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    /** Switching back from the headset profile stops call audio and restores the normal mode. */
    @Test
    public void routeBackFromHeadsetRestoresNormalAudioMode() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothA2dp a2dp = ReflectionHelpers.callConstructor(BluetoothA2dp.class,
                ReflectionHelpers.ClassParameter.from(Context.class, context),
                ReflectionHelpers.ClassParameter.from(BluetoothAdapter.class, adapter));
        shadowOf(adapter).setProfileProxy(BluetoothA2dp.A2DP, a2dp);
        AudioPathManager manager = new AudioPathManager(context);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.callInstanceMethod(manager.a2dpProfile, "setActiveDevice",
                ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, adapter.getRemoteDevice("00:11:22:33:44:55")));

        context.sendBroadcast(new Intent("com.android.bluetooth.notification_new").putExtra("route", 3));
        context.sendBroadcast(new Intent("com.android.bluetooth.notification_new").putExtra("route", 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AudioManager.MODE_NORMAL, context.getSystemService(AudioManager.class).getMode());
    }
}
