package app.channel;

/**
 * The workflow a soft-AP channel reports its connection to (LevelAppBypassWorkflow).
 */
public interface ConnectState {
}
