/*
 * Holds one OneTrack analytics client, created from the given context with a fixed configuration:
 * plugin mode, a fixed channel, exception catching enabled and no custom privacy policy.
 */
package onetrack;

import android.content.Context;

import androidx.annotation.NonNull;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

public final class OneTrackManager {
    public static volatile OneTrackManager instance;
    public final OneTrack oneTrack;

    public OneTrackManager(@NonNull Context context) {
        this.oneTrack = OneTrack.createInstance(context, new Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID").setChannel("resource_lock").setMode(OneTrack.Mode.PLUGIN).setExceptionCatcherEnable(true).setUseCustomPrivacyPolicy(false).build());
    }
}
