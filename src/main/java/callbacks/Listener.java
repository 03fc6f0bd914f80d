/*
 * Callback interface notifying when a connection is made or lost.
 */
package callbacks;

import com.google.android.gms.common.annotation.KeepForSdk;

public interface Listener {
  @KeepForSdk
  void onConnected();

  @KeepForSdk
  void onDisconnected();
}
