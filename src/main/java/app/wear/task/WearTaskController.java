/*
 * Contract for running WearApiTask items: tasks come in through enqueue and submit, and can be
 * retried, cancelled, completed with a flag or removed, with controls for state, timeout, open and
 * destroy.
 */
package app.wear.task;

import com.xiaomi.wearable.core.WearApiTask;

import org.jetbrains.annotations.NotNull;

public interface WearTaskController {
    void setState(int state);

    void remove(@NotNull WearApiTask wearApiTask);

    void retry(@NotNull WearApiTask wearApiTask);

    boolean isRunning();

    void setTimeout(int id);

    void open();

    void destroy();

    void cancel(@NotNull WearApiTask abs);

    void complete(@NotNull WearApiTask abs, boolean z);
    void enqueue(@NotNull WearApiTask abs);

    void submit(@NotNull WearApiTask abs);

}
