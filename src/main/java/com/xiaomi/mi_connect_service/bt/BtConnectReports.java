package com.xiaomi.mi_connect_service.bt;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.miconnect.report.reporter.impl.BtConnectInfoReporter;

public final class BtConnectReports {
    /**
     * Finishes the connect tracker that reportConnect started for this end point, keyed by the
     * first three bytes of its id hash.
     */
    public static void finishConnect(EndPoint endPoint, BtConnectInfoReporter reporter, int btEvent, int errCode) {
        reporter.finishConnect(btEvent, errCode, BtUtils2.first3BytesToString(endPoint.getIdHash()));
    }
}
