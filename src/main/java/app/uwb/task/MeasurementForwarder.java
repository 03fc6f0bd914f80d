/*
 * Receives ranging callbacks and, for each measure in a non-empty result list, wraps it in a
 * message with what = 3 and posts it to the manager's report handler, which matches it to a known
 * endpoint; every other callback does nothing.
 */
package app.uwb.task;

import android.os.Message;

import java.util.ArrayList;

import app.ble3.Logger2;
import uwb.measure.UwbMeasure;

// 测量数据转发器，当收到测量结果后，将它放入异步上报队列
public final class MeasurementForwarder implements RangingCallback {
    public final UwbEndPointManager manager;

    public MeasurementForwarder(UwbEndPointManager manager) { this.manager = manager; }

    @Override
    public final void onDataReceived(short address, byte[] addr) { }

    @Override
    public final void onMeasureResults(ArrayList list) {
        // A null or empty list posts nothing and only logs a warning.
        if (list != null && !list.isEmpty()) {
            for (UwbMeasure measure : (ArrayList<UwbMeasure>) list) {
                Message m = Message.obtain();
                m.what = 3;
                m.obj = measure;

                 // offer uwb measure to UwbReportHandler,it will update endpoint and distance
                if (manager.reporter != null) manager.reporter.post(m);
            }
        } else {
            Logger2.warn("UwbEndPointRefesher", "MiUwbMeasureMent list is empty");
        }
    }

    @Override
    public final void onRangingError(short address, int stop) { }

    @Override
    public final void onRangingStatus(short address, int status) { }

    @Override
    public final void onSessionState(int address) { }
}
