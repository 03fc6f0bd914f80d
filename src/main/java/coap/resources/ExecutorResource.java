/*
 * A named resource that runs on its own executor when one is set, and otherwise falls back to the
 * inherited executor.
 */
package coap.resources;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import server.ConnectedAdvTask;

public class ExecutorResource extends ConnectedAdvTask {
    public ExecutorService executor;

    @Override
    public final Executor getExecutor() {
        return executor != null ? executor : super.getExecutor();
    }

    public ExecutorResource(final String name) {
        super(name);
    }
}
