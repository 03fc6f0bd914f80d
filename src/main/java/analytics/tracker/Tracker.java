package analytics.tracker;

import android.content.Context;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * API representation of the event tracker.
 */
public interface Tracker {

    /**
     * Returns application identification
     */
    @NotNull String getAppId();

    /**
     * Enable or disable events reporter
     */
    void setEnabled(@NotNull Context context, boolean enable);

    /**
     * Sends an event to the analytics.
     */
    void track(@NotNull String eventName, @NotNull Map<String, ?> eventMap);
}
