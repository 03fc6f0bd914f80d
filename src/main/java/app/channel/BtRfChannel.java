/*
 * Describes a classic Bluetooth channel: priority 3, comm type 1, conn type 4 and BT discovery
 * type. cleanup() always calls disconnect(), destroy() calls it only in state 2, and
 * complementConnInfo copies the endpoint device's address, ignoring any exception.
 */
package app.channel;

import app.ble3.Logger2;

import com.xiaomi.mi_connect_service.AppCommTypeEnum;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class BtRfChannel extends AbstractChannel {

   @Override
   public final void cleanup() {
      this.disconnect();
   }

   @Override
   public final void destroy() {
      Logger2.info("BtRfChannel", "rfcomm channel destroyed");
      if (this.connectState.get() == 2) {
         this.disconnect();
      }

   }

   @Override
   public final String getInfoJson() {
      try {
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("commType", AppCommTypeEnum.COMM_TYPE_BT.toString());
         return jsonObject.toString();
      } catch (JSONException e) {
         e.printStackTrace();
         Logger2.error("BtRfChannel", " Excpetion occurs");
         return null;
      }
   }

   @Override
   public final int getPriority() {
      return 3;
   }

   @Override
   public final int getCommType() {
      return 1;
   }

   @Override
   public final AppDiscTypeEnum getDiscType() {
      return AppDiscTypeEnum.BT;
   }

   @Override
   public final int getConnType() {
      // Conn type 4 is the target type that BleSwitchBtChannel puts in its switch message.
      return 4;
   }

   @Override
   public boolean disconnect() {
      throw null;
   }

   @Override
   public final AppConnInfo complementConnInfo(AppConnInfo info) {
      Logger2.info("BtRfChannel", "complementAppConInfo");

      try {
         // If endPoint or its device is null, the exception is swallowed and info is returned
         // without the address, connType or commType.
         info.setBtAddress(this.endPoint.bleDevice.getAddress());
         info.connType = 4;
         info.commType = this.getCommType();
      } catch (Exception e) {
      }

      return info;
   }
}
