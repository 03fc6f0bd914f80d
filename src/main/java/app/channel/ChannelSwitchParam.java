package app.channel;

import app.ble3.Logger2;

/**
 * Holds a switch request: fromConnType keeps the raw conn type, but toConnType stores the mapped
 * transport value, 4 becoming 3 and 16 becoming 6.
 */
public final class ChannelSwitchParam {
   public final int fromConnType;
   public final int toConnType;

   public ChannelSwitchParam(int fromConnType, int toConnType) {
      this.fromConnType = fromConnType;
      // An unexpected fromConnType is only logged; the value is still stored.
      if (fromConnType != 4 && fromConnType != 16) {
         Logger2.warn("ChannelSwitchParam", "toChannelType return NONE");
      }
      this.toConnType = toTransportType(toConnType);

   }

   private int toTransportType(int connType) {
      // Any other conn type maps to -1 with a warning, so new ChannelSwitchParam(16, 7) gives
      // toConnType -1.
      short transportType = -1;
      switch(connType) {
      case 4:
         transportType = 3;
         break;
      default:
         Logger2.warn("ChannelSwitchParam", "toChannelType return NONE");
         break;
      case 16:
         transportType = 6;
      }

      return transportType;
   }
}
