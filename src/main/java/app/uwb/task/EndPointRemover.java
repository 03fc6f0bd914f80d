/*
 * Delayed task that drops one discovery-type entry of an endpoint from the report handler's table,
 * keyed by the idHash string. run first removes its own key from the handler's pending map, then
 * removes the entry, re-elects the group's best pair when the best was removed, and deletes the
 * group once it is empty.
 */
package app.uwb.task;

import android.util.Pair;

import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import java.util.HashMap;
import java.util.Map;

import app.ble3.Logger2;

public final class EndPointRemover implements Runnable {
     public final UwbReportHandler owner;
     public final EndPoint endPoint;
     public final String key;

     // 移除该端点，若它是最佳端点则重新选出最佳端点
     void removeEndPoint(EndPoint ep) {
         HashMap<String, UwbEndPointManager.EndPointGroup> groups = owner.getTable().groups;
         if (groups.containsKey(key)) {
             UwbEndPointManager.EndPointGroup group = groups.get(key);
             if (group != null) {
                 // Entries are keyed by discovery-type id; a null result means that type was
                 // absent, and best is then left as it is.
                 Pair<EndPoint, MiConnectAdvData> remove = group.endPoints.remove(Integer.valueOf(ep.discType.getId()));
                 // With no entries left, re-election is skipped, since the empty group is deleted
                 // below.
                 if (remove != null && ep.discType.getId() == group.best.first.discType.getId() && !group.endPoints.isEmpty()) {
                     group.best = null;
                     for (Map.Entry<Integer, Pair<EndPoint, MiConnectAdvData>> entry : group.endPoints.entrySet()) {
                         if (group.best == null) {
                             group.best = entry.getValue();
                         } else {
                             AppDiscTypeEnum priority = AppDiscTypeEnum.valueOf(entry.getValue().first.discType.getId());
                             AppDiscTypeEnum m = AppDiscTypeEnum.valueOf(group.best.first.discType.getId());
                             // The >= lets an equal-priority entry replace the current best, so
                             // ties are settled by HashMap iteration order.
                             if (priority.getPriority() >= m.getPriority())  group.best = entry.getValue();
                         }
                     }
                 }
                 if (groups.get(key).endPoints.isEmpty()) groups.remove(key);
             }
         }
     }

     public EndPointRemover(UwbReportHandler owner, String key, EndPoint endPoint) {
         this.owner = owner;
         this.key = key;
         this.endPoint = endPoint;
     }

     @Override
     public final void run() {
         if (owner.pendingRemovals != null) owner.pendingRemovals.remove(key);
         removeEndPoint(endPoint);
         Logger2.debug("UwbEndPointRefesher", "EndPoint " + key + " remove success");
     }
 }
