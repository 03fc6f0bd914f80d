/*
 * A Runnable that carries an untyped payload and a type code. When it runs, it casts the payload
 * to the type that the code selects and acts on it.
 */
package app.analytics;

import app.pubsub.NetAccessStore;
import tasks.BluetoothStateCallback;
import tasks.CancelListener;

public final class DelayedTask implements Runnable
{
    public final int taskType;
    public final Object payload;


    public DelayedTask( Object payload, int taskType )
    {
        this.taskType = taskType;
        this.payload = payload;
    }


    @Override
    public final void run()
    {
        // Type 0 refreshes network access for a tracker; any other type notifies a cancel listener.
        switch( taskType )
        {
            case 0:
                // The cast throws ClassCastException if a type-0 task was built with anything
                // other than an AbstractChannel.
                AbstractChannel _tracker = (AbstractChannel) payload;
                NetAccessStore.refresh( _tracker.sink );
                break;
            default:
                BluetoothStateCallback _callback = (BluetoothStateCallback) payload;
                // The listener is read and invoked while holding the callback's lock. A null
                // listener means nothing is notified.
                synchronized( _callback.lock )
                {
                    CancelListener _listener = _callback.listener;
                    if( _listener != null )
                        _listener.onCanceled();
                    return;
                }
        }
    }
}
