/*
 * Collects trace states per session on a background thread and logs each session as a compact JSON
 * string when it ends. Callers post messages through recordState and finishSession. TraceHandler,
 * running on the tr_thread looper, creates a SessionInfo on MSG_START, appends a TraceRecord on
 * MSG_RECORD, and on MSG_FINISH or MSG_FINISH_TIMEOUT serializes and removes the session. Each
 * recordState restarts a 60-second timeout, so a session that stops receiving states is reported
 * even if finishSession is never called. Records only land after a MSG_START has created the entry
 * for that id.
 */
package trace.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_report.trace.TraceStateEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TraceManager {
    public final TraceHandler handler;
    /**
     * Raw map from session id to SessionInfo; lookups use String equality, so interned and plain
     * ids find the same entry.
     */
    public final HashMap sessions;

    public TraceManager() {
        this.sessions = new HashMap();
        HandlerThread thread = new HandlerThread("tr_thread");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // running.
        thread.start();
        TraceHandler handler = new TraceHandler(thread.getLooper());
        // A weak back-reference: once the manager has been collected, handleMessage skips all
        // trace work.
        handler.owner = new WeakReference<>(this);
        this.handler = handler;
    }

    /**
     * Null or empty ids are ignored. Otherwise a finish is queued for the id and its pending
     * timeout is withdrawn.
     */
    public final void finishSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        this.handler.obtainMessage(10003, sessionId).sendToTarget();
        // Removal matches the message object by reference, so the id is interned as in
        // recordState.
        this.handler.removeMessages(10004, sessionId.intern());
    }

    /**
     * The timestamp is taken here, on the caller's thread, when the PendingSession is built.
     * Example: a call at t=1000 ms queues a record stamped 1000 and a timeout due at 61000. A
     * second call at t=5000 removes that timeout and schedules one at 65000.
     */
    public final void recordState(String sessionId, TraceStateEnum state) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        PendingSession record = new PendingSession(sessionId);
        record.state = state;
        this.handler.obtainMessage(TraceHandler.MSG_RECORD, record).sendToTarget();
        // Removing before scheduling keeps at most one timeout per id queued from here, since the
        // delayed message below carries the same interned instance.
        this.handler.removeMessages(TraceHandler.MSG_FINISH_TIMEOUT, sessionId.intern());
        // The session is reported automatically if it is not finished within the timeout
        this.handler.sendMessageDelayed(this.handler.obtainMessage(TraceHandler.MSG_FINISH_TIMEOUT, sessionId.intern()), TraceHandler.SESSION_TIMEOUT_MS);
    }

    public static final class Holder {
        /**
         * Built once, on first access to Holder, through JVM class initialization.
         */
        public static final TraceManager INSTANCE = new TraceManager();
    }

    /**
     * Request carried in msg.obj for MSG_START and MSG_RECORD. appId and reportType stay 0 unless
     * set, and startTime is fixed at construction.
     */
    public static final class PendingSession {
        public final long startTime;
        public final String sessionId;
        public int appId;
        public TraceStateEnum state;
        public int reportType;

        public PendingSession(String sessionId) {
            this.sessionId = sessionId;
            this.startTime = System.currentTimeMillis();
        }
    }

    public static final class TraceHandler extends Handler {
        static final int MSG_START = 10001;
        static final int MSG_FINISH = 10003;
        static final int MSG_FINISH_TIMEOUT = 10004;
        /**
         * Delay after the latest recordState before a session is reported without finishSession.
         */
        static final long SESSION_TIMEOUT_MS = 60000L;
        static final int MSG_RECORD = 10002;
        public WeakReference<TraceManager> owner;

        public TraceHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public final void handleMessage(@NonNull Message msg) {
            TraceManager manager = this.owner.get();
            if (manager != null) {
                switch (msg.what) {
                    case MSG_START:
                        PendingSession pendingSession = (PendingSession) msg.obj;
                        // A repeated MSG_START for an open id is ignored, keeping the first app
                        // id, report type and records.
                        if (manager.sessions.get(pendingSession.sessionId) == null) {
                            SessionInfo sessionInfo = new SessionInfo();
                            sessionInfo.records = new ArrayList<>();
                            sessionInfo.sessionId = pendingSession.sessionId;
                            sessionInfo.appId = pendingSession.appId;
                            sessionInfo.reportType = pendingSession.reportType;
                            manager.sessions.put(sessionInfo.sessionId, sessionInfo);
                            return;
                        }
                        return;
                    case MSG_RECORD:
                        PendingSession recordRequest = (PendingSession) msg.obj;
                        SessionInfo recordSession = (SessionInfo) manager.sessions.get(recordRequest.sessionId);
                        // A record for an id with no open session is dropped without logging.
                        if (recordSession != null) {
                            TraceRecord traceRecord = new TraceRecord();
                            traceRecord.state = recordRequest.state;
                            // Uses the request's creation time, so timestamps follow the order of
                            // the recordState calls, not the order of handling.
                            traceRecord.timestamp = recordRequest.startTime;
                            recordSession.records.add(traceRecord);
                            return;
                        }
                        return;
                    default:
                        // Finish and timeout share this path; whichever runs first removes the
                        // entry, and the later one finds null and does nothing.
                        if (msg.what == MSG_FINISH || msg.what == MSG_FINISH_TIMEOUT) {
                            String sessionId = (String) msg.obj;
                            SessionInfo finishedSession = (SessionInfo) manager.sessions.get(sessionId);
                            if (finishedSession != null) {
                                // report gathers the same data under long-form keys; the logged
                                // JSON below uses short keys.
                                HashMap<String, Object> report = new HashMap<>();
                                ArrayList<Integer> stateCodes = new ArrayList<>();
                                ArrayList<Long> timestamps = new ArrayList<>();
                                report.put("idm_sid", finishedSession.sessionId);
                                report.put("aid", Integer.valueOf(finishedSession.appId));
                                report.put("mdt", DeviceConstants.deviceType);
                                report.put("rt", Integer.valueOf(finishedSession.reportType));
                                Iterator it = finishedSession.records.iterator();
                                while (it.hasNext()) {
                                    TraceRecord traceRecord = (TraceRecord) it.next();
                                    stateCodes.add(Integer.valueOf(traceRecord.state.getCode()));
                                    timestamps.add(Long.valueOf(traceRecord.timestamp));
                                }
                                report.put("idm_sc", stateCodes);
                                report.put("idm_ts", timestamps);
                                String info = null;
                                try {
                                    // Example: session "ab" with app id 3, report type 1 and two
                                    // records yields keys s="ab", a=3, d, r=1 and sa=[{sc:c1,
                                    // ts:t1}, {sc:c2, ts:t2}].
                                    JSONObject json = new JSONObject();
                                    json.put("s", finishedSession.sessionId);
                                    json.put("a", finishedSession.appId);
                                    json.put("d", DeviceConstants.deviceType);
                                    json.put("r", finishedSession.reportType);
                                    JSONArray array = new JSONArray();
                                    Iterator jsonIt = finishedSession.records.iterator();
                                    while (jsonIt.hasNext()) {
                                        TraceRecord record = (TraceRecord) jsonIt.next();
                                        JSONObject element;
                                        try {
                                            element = new JSONObject();
                                            element.put("sc", record.state.getCode());
                                            element.put("ts", record.timestamp);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            element = null;
                                        }
                                        if (element != null) {
                                            array.put(element);
                                        }
                                    }
                                    json.put("sa", array);
                                    info = json.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (TextUtils.isEmpty(info)) {
                                     Logger2.log("Trace", "empty session");
                                } else {
                                     Logger2.logFormat("Trace", "session info: %s", info);
                                     Logger2.logFormat("Trace", "session info length: %d", Integer.valueOf(info.length()));
                                }
                                // Removed even when serialization failed, so later records for
                                // this id are dropped unless a new MSG_START recreates it.
                                manager.sessions.remove(finishedSession.sessionId);
                                return;
                            }
                            return;
                        }
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }
}
