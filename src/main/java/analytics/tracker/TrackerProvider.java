package analytics.tracker;

import org.jetbrains.annotations.NotNull;

/**
 * @see Tracker description.
 */
public interface TrackerProvider {

    /**
     * Return instance of the event tracker.
     */
    @NotNull
    Tracker getTracker();

}
