/*
 * Forwards each received broadcast intent to the shared BroadcastHandler, wrapped in a pooled
 * Message with what set to 1 and the intent in obj.
 */
package app.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.xiaomi.mi_connect_service.util.PriorityPool.BroadcastHandler;

public final class UwbReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    BroadcastHandler handler = BroadcastHandler.getInstance();
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = intent;
    handler.post(msg);
  }
}
