/*
 * Reads the initiator link role value once, when the class loads.
 */
package app.channel;

import com.xiaomi.mi_connect_service.constant.AppLinkRole;

public final class ChannelConstants {
   public static final int initiatorRole;

   static {
      initiatorRole = AppLinkRole.MC_LINK_ROLE_INITIATOR.getValue();
   }
}
