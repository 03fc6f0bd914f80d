/*
 * A Runnable that calls UploaderEngine.handleNetChange and logs any Exception it throws, so the
 * Exception never escapes run.
 */
package app.uploader;

import engine.UploaderEngine;

import transmitter.PubSubLog;

public final class NetChangeHandler implements Runnable {

    @Override
    public final void run() {
        try {
            UploaderEngine.handleNetChange();
        } catch (Exception e) {
            PubSubLog.log("UploaderEngine", "handleNetChange: " + e);
        }
    }
}
