package com.ixleria.wifi.util;

import android.os.Message;

/**
 * A state that a state machine can process messages on.
 */
public interface IState {

    /**
     * processMessage returns one of these plain booleans, so any true result counts as handled.
     */
    boolean HANDLED = true;
    boolean NOT_HANDLED = false;

    void enter();

    void exit();

    /**
     * @return String describing the state.
     */
    String getName();

    /**
     * Process the message.
     *
     * @param msg to process
     * @return HANDLED if processing has completed and NOT_HANDLED otherwise
     */
    boolean processMessage(Message msg);
}
