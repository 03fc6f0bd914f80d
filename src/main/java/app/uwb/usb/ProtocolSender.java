package app.uwb.usb;

import app.uwb.task.UwbAdapterManager;

import uwb.UwbSession;

import uwb2.UwbFrame;

/**
 * Base of the handlers that a UWB command code is routed to (UwbCommandMap): a frame comes in
 * over a UWB adapter or over a USB session and is handed to the handler's listener.
 */
public abstract class ProtocolSender {

    public interface ProtocolEventListener {
        /** A frame over the UWB adapter from the given short address; fromLocal when it was received here. */
        void handle(UwbAdapterManager adapter, UwbFrame frame, short address, boolean fromLocal);

        /** A frame over a USB session. */
        void onEvent(UwbSession session, UwbFrame frame, boolean fromLocal, int extra);
    }
}
