package trace.session;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;

/**
 * One recorded state with the millisecond time its request was created.
 */
public final class TraceRecord {
    public TraceStateEnum state;
    public long timestamp;
}
