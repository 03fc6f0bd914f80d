/*
 * Sets the contract each channel implements: connect, disconnect, cleanup and destroy for the
 * link's life, getters the caller uses to rank and describe it, and a listener interface for
 * reporting errors, connection and endpoint changes back to the caller.
 */
package app.channel;

import com.xiaomi.mi_connect_service.AppSettingRecord;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.constant.AppConnInfo;
import com.xiaomi.mi_connect_service.constant.AppDiscTypeEnum;

import java.util.concurrent.TimeUnit;

public interface Channel {
   void cleanup();

   int connect();

   int getState();

   void destroy();

   int awaitResult(TimeUnit timeUnit) throws InterruptedException;

   String getInfoJson();

   String getName();

   int getPriority();

   int getCommType();

   AppDiscTypeEnum getDiscType();

   int getConnType();

   void setEndPoint(EndPoint endPoint);

   boolean disconnect() ;

   void prepare();

   AppConnInfo complementConnInfo(AppConnInfo info);

   void setListener(AppSettingRecord setting);

   /** 1 when this device hosts the network the channel runs on (soft AP or P2P group owner), else 0. */
   default int getRole() {
      return 0;
   }


   /**
    * Callbacks a channel uses to report an error code, a finished connection, or an endpoint
    * change with connected, changed and notify flags.
    */
   interface ChannelListener {
      void onError(Channel channel, int errorCode);

      void onConnected(Channel channel);

      void onEndPointReady(Channel channel, EndPoint endPoint, boolean connected, boolean changed, boolean notify);
   }
}
