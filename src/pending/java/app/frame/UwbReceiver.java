package app.frame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.xiaomi.mi_connect_service.util.PriorityPool;

public final class UwbReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    PriorityPool.BroadcastHandler handler = PriorityPool.BroadcastDispatcher.getInstance();
    Message msg = Message.obtain();
    msg.what = 1;
    msg.obj = intent;
    handler.post(msg);
  }
}
