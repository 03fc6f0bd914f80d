/*
 * Per-session trace data: id, app id, report type and its recorded states in order.
 */
package trace.session;

import java.util.ArrayList;

public final class SessionInfo {
    public String sessionId;
    public int appId;
    public ArrayList<TraceRecord> records;
    public int reportType;
}
