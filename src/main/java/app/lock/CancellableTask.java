/*
 * A Runnable that can also be cancelled and reports a ResourceRecord result.
 */
package app.lock;

import androidx.annotation.NonNull;

import app.resourcelock.ResourceRecord;

public interface CancellableTask extends Runnable {

    void cancel();

    @NonNull ResourceRecord getResult();
}
