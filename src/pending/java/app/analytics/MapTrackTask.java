/*
 * Sends one tracking event built from a map of parameters. Unless the tracker filters out the
 * event name, the parameters are converted to JSON. They are then combined with the tracker's
 * common parameters, settings and region into a payload string. That string goes to the tracker's
 * sink together with the category, a fixed source id and the extras.
 */
package app.analytics;

import java.util.Map;

import org.json.JSONObject;

import transmitter.PubSubLog;
import util.JsonUtils;

public final class MapTrackTask implements Runnable
{
    public final AbstractChannel tracker;
    public final String eventName;
    public final Map params;
    public final String category;
    public final String sourceId;
    public final Map extras;


    public MapTrackTask( AbstractChannel tracker, String eventName, Map params, String category, Map extras )
    {
        this.tracker = tracker;
        this.eventName = eventName;
        this.params = params;
        this.category = category;
        // The source id is fixed here rather than taken from a constructor argument.
        this.sourceId = "idm-global";
        this.extras = extras;
    }


    @Override
    public final void run()
    {
        String _eventName = eventName;
        AbstractChannel _tracker = tracker;
        try
        {
            if( AbstractChannel.isFiltered( _tracker, _eventName ) )
                return;

            JSONObject _params = JsonUtils.toJson( params, true );
            JSONObject _tracks = AbstractChannel.buildCommonParams( _tracker );
            String _payload = CapabilityMask.build( _eventName, _params, _tracker.settings, _tracks, _tracker.region );
            _tracker.sink.send( category, sourceId, eventName, _payload, extras );
        }
        catch( Exception e )
        {
            // Exceptions are logged rather than rethrown, so a failing event is dropped.
            PubSubLog.error( "", "track map error: " + e.toString() );
        }
    }
}
