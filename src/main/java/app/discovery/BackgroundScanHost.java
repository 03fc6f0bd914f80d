package app.discovery;

/** What a ScanCallbackWrapper reports to: the background scan manager. */
public interface BackgroundScanHost {
}
