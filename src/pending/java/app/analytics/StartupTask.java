/*
 * A Runnable dispatched on a type code. Type 0 runs tracker startup in order: it reads debug flags
 * from system properties, ensures the broadcast executor exists, and marks the tracker's app id as
 * pending. It then initialises pub-sub and preferences, stores the first launch time once,
 * schedules an upload check, and clears the network-access busy flag. Any other type resets the
 * thread priority and runs the payload as a Runnable.
 */
package app.analytics;

import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import app.broadcast.BroadcastExecutor;
import app.pubsub.NetAccessStore;
import pubsub.PubSubInitializer;
import pubsub.PubSubRegistry;
import registry.TrackerRegistry;
import transmitter.PubSubLog;
import uploader.UploadTimerHandler;
import uploader.UploaderEngine;
import onetrack.util.FbeUtil;
import util.PayloadUtils;
import onetrack.util.PrefUtils;

public final class StartupTask implements Runnable
{
    public final int taskType;
    public final Object payload;


    public StartupTask( Object payload, int taskType )
    {
        this.taskType = taskType;
        this.payload = payload;
    }


    @Override
    public final void run()
    {
        switch( taskType )
        {
            case 0:
                try
                {
                    // Each debug flag is on only when its system property names this package.
                    String _pkg = FbeUtil.packageName;
                    String _pubsubLog = PayloadUtils.getSystemProperty( "debug.pubsub.log" );
                    PubSubLog.debugLog = !TextUtils.isEmpty( _pubsubLog ) && !TextUtils.isEmpty( _pkg ) && TextUtils.equals( _pkg, _pubsubLog );
                    String _debugUpload = PayloadUtils.getSystemProperty( "debug.pubsub.upload" );
                    PubSubLog.debugUpload = !TextUtils.isEmpty( _debugUpload ) && !TextUtils.isEmpty( _pkg ) && TextUtils.equals( _pkg, _debugUpload );
                    String _debugLowerbound = PayloadUtils.getSystemProperty( "debug.pubsub.test" );
                    if( !TextUtils.isEmpty( _debugLowerbound ) && !TextUtils.isEmpty( _pkg ) )
                        TextUtils.equals( _pkg, _debugLowerbound );
                    PubSubLog.syncInboundLogFlag();
                }
                catch( Exception e )
                {
                    // A failure while reading the properties is logged, and startup continues.
                    ErrorLog.logException( e, new StringBuilder( "LogUtil static initializer: " ), "" );
                }

                Log.d( "", "log on: " + PubSubLog.debugLog + ", quick upload on: " + PubSubLog.debugUpload );
                BroadcastExecutor.ensureInitialized();
                AtomicBoolean _started = TrackerRegistry.started;
                TrackerRegistry _registry = TrackerRegistry.Holder.instance;
                String _trackerId = ( (AbstractChannel) payload ).settings.appId;
                // A null or empty app id is not registered; otherwise the id is stored in the
                // pending map with FALSE.
                if( !TextUtils.isEmpty( _trackerId ) )
                    TrackerRegistry.pending.put( _trackerId, Boolean.FALSE );

                PubSubInitializer.init();
                PrefUtils.ensureEditor();
                // A stored 0, which is the default when the key is absent, means no first launch
                // time was saved yet. The current time is written on that first run, and later
                // runs keep it.
                if( PrefUtils.prefs.getLong( "first_launch_time", 0L ) == 0L )
                {
                    long _now = System.currentTimeMillis();
                    PrefUtils.ensureEditor();
                    PrefUtils.editor.putLong( "first_launch_time", _now ).apply();
                }

                // The instance id is always null here, so nothing is stored.
                if( !TextUtils.isEmpty( null ) )
                {
                    PubSubRegistry _pubsubRegistry = PubSubRegistry.getInstance();
                    if( !TextUtils.isEmpty( null ) )
                    {
                        PubSubRegistry.cachedId = null;
                        PrefUtils.saveInstanceId( null );
                    }
                }

                UploaderEngine _engine = UploaderEngine.getInstance();
                // Checking for a queued message and scheduling one both happen under the engine's
                // lock, so two startups in this block cannot both find no message and both
                // schedule one.
                synchronized( _engine )
                {
                    UploadTimerHandler _timer = _engine.uploadTimer;
                    if( _timer != null )
                    {
                        // If message 10 is already queued, an upload check is pending, so no
                        // second one is added.
                        if( _timer.hasMessages( 10 ) )
                        {
                            PubSubLog.debug( "UploadTimer", "has delayed msg, return" );
                        }
                        else
                        {
                            // nextInt(10) yields 0 to 9, so the delay is a whole number of seconds
                            // from 0 to 9000 ms; for example, 4 gives 4000 ms.
                            int _delay = new Random().nextInt( 10 ) * 1000;
                            _timer.sendDelayed( 10, _delay );
                        }
                    }
                    else
                    {
                        PubSubLog.error( "UploaderEngine", "*** impossible, isInitCheckUpload timer should not be null" );
                    }
                }

                // ScreenActionTask queues a refresh only while busy is false, so refreshes resume
                // once this startup work is done.
                NetAccessStore.setBusy( false );
                break;
            default:
                // Priority 0 is the default thread priority in android.os.Process and is applied
                // before the payload runs on this thread.
                Process.setThreadPriority( 0 );
                ( (Runnable) payload ).run();
                break;
        }
    }
}
