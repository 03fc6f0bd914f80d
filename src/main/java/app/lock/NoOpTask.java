/*
 * Task that does nothing: run and cancel have empty bodies, and getResult returns null.
 */
package app.lock;

import androidx.annotation.NonNull;

import app.resourcelock.ResourceRecord;

public final class NoOpTask implements CancellableTask {

    @Override
    @NonNull
    public final ResourceRecord getResult() {
        return null;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final void run() {
    }
}
