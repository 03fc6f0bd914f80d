package lib.mistat.sdk.remote.data;

import com.xiaomi.mistatistic.sdk.data.StatEventPojo;

import java.util.ArrayList;
import java.util.List;

/**
 * Store of the stats events that apps hand to BaseService, shared by the process: one event a
 * key and category, each stamped with its time.
 */
public class EventDataManager {
    private static List<StatEventPojo> sEvents;

    public static synchronized void initialize() {
        if (sEvents == null) {
            sEvents = new ArrayList<>();
        }
    }

    public StatEventPojo queryEvent(String key, String category) {
        synchronized (EventDataManager.class) {
            for (StatEventPojo event : sEvents) {
                if (same(event.key, key) && same(event.category, category)) {
                    return event;
                }
            }
            return null;
        }
    }

    /** Events stamped at or after timeStamp. */
    public List<StatEventPojo> queryEvents(long timeStamp) {
        synchronized (EventDataManager.class) {
            List<StatEventPojo> result = new ArrayList<>();
            for (StatEventPojo event : sEvents) {
                if (event.timeStamp >= timeStamp) {
                    result.add(event);
                }
            }
            return result;
        }
    }

    public int getCount() {
        synchronized (EventDataManager.class) {
            return sEvents.size();
        }
    }

    public void insertEvent(StatEventPojo event) {
        if (event == null) {
            return;
        }
        synchronized (EventDataManager.class) {
            sEvents.removeIf(old -> same(old.key, event.key) && same(old.category, event.category));
            sEvents.add(event);
        }
    }

    public void updateEvent(String key, String category, String newValue) {
        synchronized (EventDataManager.class) {
            StatEventPojo event = queryEvent(key, category);
            if (event != null) {
                event.value = newValue;
            }
        }
    }

    public void clearEvents() {
        synchronized (EventDataManager.class) {
            sEvents.clear();
        }
    }

    public void deleteEventsBefore(long timeStamp) {
        synchronized (EventDataManager.class) {
            sEvents.removeIf(event -> event.timeStamp < timeStamp);
        }
    }

    public void deleteEventsBetween(long startTime, long endTime) {
        synchronized (EventDataManager.class) {
            sEvents.removeIf(event -> event.timeStamp >= startTime && event.timeStamp <= endTime);
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
