package executor;

import java.util.concurrent.Executor;

/** Runs each task at once on the thread that hands it over. */
public final class ScanCallbackExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
