package statemachine;

import android.os.Message;

import com.ixleria.wifi.util.IState;

/**
 * A state of an app.ble3.StateMachine2: by default it does nothing on enter and exit and hands
 * every message on to its parent.
 */
public class State2 implements IState {

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return NOT_HANDLED;
    }

    @Override
    public String getName() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('$') + 1);
    }
}
