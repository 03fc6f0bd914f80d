/*
 * Handles a broadcast action off the receiver thread. Only for screen-on or screen-off, it queues
 * a network-access refresh for the receiver's tracker, and only while the access store is not busy
 * and access is allowed.
 */
package app.analytics;

import android.text.TextUtils;

import app.pubsub.NetAccessStore;
import onetrack.util.AnalyticsDispatcher;

public final class ScreenActionTask implements Runnable
{
    public final ScreenStateReceiver receiver;
    public final String action;


    public ScreenActionTask( ScreenStateReceiver receiver, String action )
    {
        this.receiver = receiver;
        this.action = action;
    }


    @Override
    public final void run()
    {
        String _action = action;
        // TextUtils.equals treats two nulls as equal, so a null action fails both checks.
        boolean _screenState = TextUtils.equals( _action, "android.intent.action.SCREEN_OFF" ) || TextUtils.equals( _action, "android.intent.action.SCREEN_ON" );

        if( _screenState )
        {
            AbstractChannel _bus = receiver.manager;

            if( !NetAccessStore.busy && NetAccessStore.allowed )
                AnalyticsDispatcher.dispatch( new DelayedTask( _bus, 0 ) );
        }
    }
}
