/* Stand-in for the OneTrack analytics SDK (outside code, not served): keeps one instance id and logs each tracked event. */
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class OneTrack {
    public enum Mode { APP, PLUGIN }

    private static volatile boolean accessNetworkEnable = true;
    private final Configuration configuration;
    private final String instanceId = UUID.randomUUID().toString();

    private OneTrack(Configuration configuration) {
        this.configuration = configuration;
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(configuration);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        accessNetworkEnable = enable;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void track(String eventName, Map<String, ?> params) {
        if (accessNetworkEnable) Log.d("OneTrack", configuration.channel + " " + eventName + " " + params);
    }
}
