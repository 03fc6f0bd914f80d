/*
 * Executor that runs each task at once on the caller's thread, so the task's exceptions reach the
 * caller.
 */
package com.xiaomi.mi_connect_service.wifi;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    @Override
    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
