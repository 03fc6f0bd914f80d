package lib.mistat.sdk.remote;

import com.xiaomi.mistatistic.sdk.data.StatEventPojo;

/** Read side of the stats event store that BaseService hosts. */
interface IStatEventService {
    StatEventPojo getEvent(String key, String category);
    List<StatEventPojo> getEvents(long timeStamp);
    int getEventCount();
}
