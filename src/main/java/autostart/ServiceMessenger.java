/*
 * Messenger stub that holds an AutoStartChecker callback and registers itself under the IMessenger
 * interface descriptor.
 */
package autostart;

import app.messenger.MessengerStub;

public final class ServiceMessenger extends MessengerStub {
    public final AutoStartChecker.AutoStartCallback callback;

    public ServiceMessenger(AutoStartChecker.AutoStartCallback callback) {
        this.callback = callback;
        // attachInterface lets an in-process lookup for that descriptor return this object itself.
        this.attachInterface(this, "com.android.internal.app.IMessenger");
    }
}
