/*
 * Message-driven worker that owns the endpoint table and its delayed removals. Message 1 adds an
 * endpoint pair to the table, and 2 schedules an EndPointRemover after arg1. Message 3 applies a
 * UWB measure to the best endpoint of the matching group and reports it to the listener. Message 4
 * clears the table and pending removals, and 5 quits.
 */
package app.uwb.task;

import android.os.Message;
import android.util.Pair;

import com.xiaomi.mi_connect_service.DiscoveryManager;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.constant.AppRangingTypeEnum;
import com.xiaomi.mi_connect_service.uwbController.measurement.MiUwbMeasureResult;
import com.xiaomi.mi_connect_service.util.PriorityPool.HandlerRunnable;

import java.util.Arrays;
import java.util.HashMap;

import app.ble3.Logger2;
import textutil.Concat;
import uwb.measure.UwbMeasure;

// Uwb测量结果处理器：收到测量数据时，若表中有对应端点则更新其测距信息并上报，否则记录未找到
public final class UwbReportHandler extends HandlerRunnable {
  public final UwbEndPointManager manager;

  /**
   * Maps an idHash string to its scheduled remover so that a fresh measurement can cancel it; the
   * map is created on first use by message 2.
   */
  public HashMap<String, java.lang.Runnable> pendingRemovals;
  public UwbEndPointManager.EndPointTable table;

  public final UwbEndPointManager.EndPointTable getTable() {
    // Created on first access, with the manager as outer instance of the inner table class.
    if (this.table == null) this.table = manager.new EndPointTable();
    return this.table;
  }

  public UwbReportHandler(UwbEndPointManager manager) {
    super("UwbReporter", 3);
    this.manager = manager;
  }

  @Override
  public final void dispatchMessage(Message m) {
    int i = m.what;
    if (i != 1) {
      if (i != 2) {
        if (i != 3) {
          if (i != 4) {
            if (i == 5) quit();
          } else {
            getTable().groups.clear();
            if (pendingRemovals != null) pendingRemovals.clear();
          }
        } else if (m.obj instanceof UwbMeasure && manager.reportEnabled) {
          UwbMeasure measure = (UwbMeasure) m.obj;
          // Measures are matched by Arrays.toString of idmInfo, the same form the table uses for
          // idHash keys, so a match needs equal byte contents.
          String addr = Arrays.toString(measure.idmInfo);
          if (getTable().groups.containsKey(addr)) {
            Pair<EndPoint, MiConnectAdvData> uwbEp = null;

            HashMap<String, UwbEndPointManager.EndPointGroup> map = getTable().groups;
            if (map.containsKey(addr) && map.get(addr) != null) uwbEp = map.get(addr).best;

            if (uwbEp != null) {
              // 更新端点
              HashMap<String, UwbEndPointManager.EndPointGroup> currentGroups = getTable().groups;
              if (currentGroups.containsKey(addr) && currentGroups.get(addr) != null) uwbEp = currentGroups.get(addr).best;
              // A measurement for an endpoint cancels its pending removal, so the endpoint stays
              // while measures arrive before the delay ends.
              if (pendingRemovals != null && pendingRemovals.containsKey(addr)) {
                Object r = pendingRemovals.get(addr);
                handler.removeCallbacks((Runnable) r);
                pendingRemovals.remove(addr);
              }
              if (uwbEp == null) return;

              MiUwbMeasureResult distance = measure.result;
              int address = distance.distance;
              // A distance of 65535 or more is dropped, after the pending removal has already been
              // cancelled.
              if (address >= 65535) return;

              EndPoint uwbEndPoint = uwbEp.first;
              uwbEndPoint.altitude = distance.altitudeAoa;
              uwbEndPoint.azimuth = distance.azimuthAoa;
              uwbEndPoint.distance = address;
              uwbEndPoint.rangingValue = distance.rssi;
              // The stored endpoint's fields are updated even when no listener is set; only the
              // report needs one, and the cast requires the listener to implement
              // DiscoveryListener2.
              if (manager.callback != null) {
                uwbEndPoint.rangingType = AppRangingTypeEnum.UWB;
                Logger2.debug("UwbEndPointRefesher", "Update endPoint " + addr + " ranging result : " + uwbEp.first.distance);
                // 上报端点
                ((DiscoveryManager.DiscoveryListener2) manager.callback).onEndpointFound(uwbEp.first, uwbEp.second);
              }
              return;
            }
          }
          Logger2.debug("UwbEndPointRefesher", Concat.join("Uwb ep ", addr, " not found "));
        }
      } else if (m.obj instanceof Pair) {
        try {
          EndPoint uwbEndPoint = (EndPoint) ((Pair) m.obj).first;
          String idHashToString = Arrays.toString(uwbEndPoint.getIdHash());

          if (pendingRemovals == null) pendingRemovals = new HashMap();

          // arg1 is the delay passed to postDelayed. For a key that is already pending, the map
          // then holds only the newer remover, and only that one can be cancelled by a
          // measurement.
          long ms = m.arg1;
          EndPointRemover remover = new EndPointRemover(this, idHashToString, uwbEndPoint);
          pendingRemovals.put(idHashToString, remover);
          handler.postDelayed(remover, ms);
        } catch (Throwable e) {
          e.printStackTrace();
          Logger2.warn("UwbEndPointRefesher", "Remove ep error!");
        }
      }
    } else if (m.obj instanceof Pair) {
      try {
        getTable().addEndPoint((Pair<EndPoint, MiConnectAdvData>) m.obj);
      } catch (Throwable e) {
        e.printStackTrace();
        Logger2.warn("UwbEndPointRefesher", "add ep type conversion error!");
      }
    }
  }
}
