/*
 * A broadcast receiver that passes each received intent's action, together with itself, to a
 * background executor as a ScreenActionTask, which keeps onReceive short.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.broadcast.BroadcastExecutor;

public final class ScreenStateReceiver extends BroadcastReceiver
{
    public final AbstractChannel manager;


    public ScreenStateReceiver( AbstractChannel manager )
    {
        this.manager = manager;
    }


    @Override
    public final void onReceive( Context context, Intent intent )
    {
        String _action = intent.getAction();
        BroadcastExecutor.execute( new ScreenActionTask( this, _action ) );
    }
}
