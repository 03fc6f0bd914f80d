package proxy;

import android.app.NotificationManager;
import android.content.Context;

import tasks.TaskHolder;

/**
 * Hands this app's notifications to the Play services package as its delegate when delegation is
 * enabled (takes the delegation back otherwise), records that the setup ran, and completes
 * holder.
 */
public final class AdvDataSource implements Runnable {
    private static final String DELEGATE = "com.google.android.gms";
    private final Context context;
    private final boolean delegate;
    private final TaskHolder holder;

    public AdvDataSource(Context context, boolean delegate, TaskHolder holder) {
        this.context = context;
        this.delegate = delegate;
        this.holder = holder;
    }

    @Override
    public void run() {
        try {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (delegate) {
                manager.setNotificationDelegate(DELEGATE);
            } else if (DELEGATE.equals(manager.getNotificationDelegate())) {
                manager.setNotificationDelegate(null);
            }
            context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).edit()
                    .putBoolean("proxy_notification_initialized", true).apply();
        } finally {
            holder.setResult(null);
        }
    }
}
