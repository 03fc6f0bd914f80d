/*
 * Starts work, given a non-null ValueListener of Void to call back.
 */
package app.wear.task;

import org.jetbrains.annotations.NotNull;

import ui.listener.ValueListener;

public interface TaskStarter {
    void start(@NotNull ValueListener<Void> valueListener);
}
