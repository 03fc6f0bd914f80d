package com.xiaomi.mi_connect_service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import androidx.startup.InitializationProvider;

import com.xiaomi.continuity.util.BackgroundHandler;
import com.xiaomi.wearable.core.MiWearCoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Starts the program under Robolectric, the host here (README: "mvn -B test -Dtest=Launcher"): the application from
 * the manifest in its :idm process, the boot broadcast, the androidx startup provider, then a client binds
 * MiConnectService and asks its API version. It plays the host's part only, and its name keeps it out of the
 * default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the :idm process: its application runs MyApplication.init
        ShadowApplication.setProcessName(app.getPackageName() + ":idm");
        app.onCreate();
        System.out.println("application: " + app.getClass().getName() + " in " + Application.getProcessName());

        // boot on a provisioned device: BoostReceiver starts MiConnectService
        Settings.Secure.putInt(app.getContentResolver(), "device_provisioned", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        MiConnectService service = (MiConnectService) startRequestedServices(app);

        // the program binds its own wear core service (LyraService): the host creates it and hands on its binder
        Intent wearCore = new Intent("com.xiaomi.mi_connect_service.MiWearCoreService").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(wearCore,
                new ComponentName(app, MiWearCoreService.class),
                Robolectric.buildService(MiWearCoreService.class, wearCore).create().get().onBind(wearCore));
        System.out.println("created for binding: " + MiWearCoreService.class.getName());

        // the main process: the androidx startup provider starts the continuity services
        Robolectric.buildContentProvider(InitializationProvider.class)
                .create("com.xiaomi.mi_connect_service.androidx-startup");
        shadowOf(BackgroundHandler.getInstance().getLooper()).idle();
        startRequestedServices(app);

        // a client binds MiConnectService and calls getServiceApiVersion (transaction 6)
        IBinder binder = service.onBind(new Intent("com.xiaomi.mi_connect_service.MiConnectService"));
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.xiaomi.mi_connect_service.IMiConnect");
        binder.transact(6, data, reply, 0);
        reply.readException();
        System.out.println("getServiceApiVersion: " + reply.readInt());
    }

    private static final Set<Class<?>> CREATED = new HashSet<>();

    /** Creates and starts each service the program asked the host for; returns the first. */
    @SuppressWarnings("unchecked")
    private static Service startRequestedServices(Application app) throws ClassNotFoundException {
        Service first = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Robolectric lists binds here too: a bind by action (the wear core's) is served above
            if (intent.getComponent() == null) continue;
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // the host creates a service once: a later start or bind reaches the one already created
            if (!CREATED.add(type)) continue;
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("started: " + type.getName());
            if (first == null) first = service;
        }
        return first;
    }
}
