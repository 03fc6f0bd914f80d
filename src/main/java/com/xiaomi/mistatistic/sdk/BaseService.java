/*
 * Background statistics service that keeps one EventDataManager, created in onCreate, and exposes
 * it two ways. Callers change data by sending start commands whose extras carry an action code and
 * its arguments, and read data by binding to get an IStatEventService binder. onStartCommand maps
 * each action code to one manager call, while each of the binder's three methods forwards straight
 * to a matching query. Android calls onCreate before any onBind or onStartCommand, so both paths
 * find the manager set.
 */
package com.xiaomi.mistatistic.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import lib.mistat.sdk.remote.IStatEventService;
import lib.mistat.sdk.remote.data.EventDataManager;

import com.xiaomi.mistatistic.sdk.data.StatEventPojo;

import java.util.List;

/**
 * 通用的后台统计模块，用于接收APP传递的统计信息和后台任务。
 *
 */
public class BaseService extends Service {

    /**
     * Values for the EXTRA_TYPE extra; a start command with any other value, or with no type at
     * all, changes nothing.
     */
    public static final int ACTION_INSERT         = 1;
    public static final int ACTION_UPDATE         = 2;
    public static final int ACTION_CLEAR          = 3;
    public static final int ACTION_DELETE_BEFORE  = 4;
    public static final int ACTION_DELETE_RANGE   = 5;

    /**
     * Bundle keys read by onStartCommand; each action reads only its own keys, e.g.
     * ACTION_DELETE_RANGE reads just startTime and endTime.
     */
    public static final String EXTRA_TYPE       = "type";
    public static final String EXTRA_EVENT      = "StatEventPojo";
    public static final String EXTRA_KEY        = "key";
    public static final String EXTRA_CATEGORY   = "category";
    public static final String EXTRA_NEW_VALUE  = "newValue";
    public static final String EXTRA_TIME_STAMP = "timeStamp";
    public static final String EXTRA_START_TIME = "startTime";
    public static final String EXTRA_END_TIME   = "endTime";

    private EventDataManager dataManager;

    /**
     * Static accessor the anonymous binder uses, through BaseService.this, to reach the manager of
     * the service that created it.
     */
    public static EventDataManager getDataManager(BaseService service) {
        return service.dataManager;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Calls from other processes arrive on binder threads, not on the main thread that runs
        // onStartCommand, so reads and writes on the manager can overlap.
        return new IStatEventService.Stub() {

            @Override
            public StatEventPojo getEvent(String key, String category) throws RemoteException {
                return getDataManager(BaseService.this).queryEvent(key, category);
            }

            @Override
            public List<StatEventPojo> getEvents(long timeStamp) throws RemoteException {
                return getDataManager(BaseService.this).queryEvents(timeStamp);
            }

            @Override
            public int getEventCount() throws RemoteException {
                return getDataManager(BaseService.this).getCount();
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventDataManager.initialize();
        dataManager = new EventDataManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent, and an intent without
        // extras carries no command; both are ignored.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(EXTRA_TYPE)) {
                int type = extras.getInt(EXTRA_TYPE);
                switch (type) {
                    case ACTION_INSERT: {
                        StatEventPojo event = extras.getParcelable(EXTRA_EVENT);
                        dataManager.insertEvent(event);
                        break;
                    }
                    case ACTION_UPDATE: {
                        String key = extras.getString(EXTRA_KEY);
                        String category = extras.getString(EXTRA_CATEGORY);
                        String newValue = extras.getString(EXTRA_NEW_VALUE);
                        dataManager.updateEvent(key, category, newValue);
                        break;
                    }
                    case ACTION_CLEAR: {
                        dataManager.clearEvents();
                        break;
                    }
                    case ACTION_DELETE_BEFORE: {
                        // getLong yields 0 when the key is absent, so a command without timeStamp
                        // passes 0 to deleteEventsBefore.
                        long timeStamp = extras.getLong(EXTRA_TIME_STAMP);
                        dataManager.deleteEventsBefore(timeStamp);
                        break;
                    }
                    case ACTION_DELETE_RANGE: {
                        long startTime = extras.getLong(EXTRA_START_TIME);
                        long endTime = extras.getLong(EXTRA_END_TIME);
                        dataManager.deleteEventsBetween(startTime, endTime);
                        break;
                    }
                }
            }
        }
        // Asks Android to recreate the service if its process is killed; that restart delivers the
        // null intent handled above.
        return START_STICKY;
    }
}
