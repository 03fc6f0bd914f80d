package app.ble3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ixleria.wifi.util.IState;

import java.util.ArrayList;
import java.util.HashMap;

import statemachine.State2;

/**
 * A hierarchical state machine run on its own HandlerThread. Each message goes to the current
 * state, and up to its parents while they return NOT_HANDLED. A transitionTo made while handling
 * takes effect after the message: the states left are exited, the states entered are entered, and
 * the deferred messages are put at the front of the queue. A message with what -1 and
 * {@link SmHandler#QUIT_TOKEN} as obj quits the machine: every active state is exited and the
 * thread ends.
 */
public class StateMachine2 {
    public final String name;
    public SmHandler handler;

    protected StateMachine2(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        this.name = name;
        this.handler = new SmHandler(thread.getLooper(), this);
    }

    public final void addState(State2 state) {
        handler.addState(state, null);
    }

    public final void addState(State2 state, State2 parent) {
        handler.addState(state, parent);
    }

    public final void setInitialState(State2 state) {
        handler.initialState = state;
    }

    /** Builds the state stack for the initial state and has its states entered first thing. */
    public void start() {
        SmHandler h = handler;
        if (h != null) {
            h.completeConstruction();
        }
    }

    public final void transitionTo(IState state) {
        handler.destState = (State2) state;
    }

    /** The message is handled again once the machine has moved to another state. */
    public final void deferMessage(Message msg) {
        Message copy = handler.obtainMessage();
        copy.copyFrom(msg);
        handler.deferredMessages.add(copy);
    }

    public final Handler getHandler() {
        return handler;
    }

    public final IState getCurrentState() {
        SmHandler h = handler;
        return h == null || h.stateStackTopIndex < 0 ? null : h.stateStack[h.stateStackTopIndex].state;
    }

    public final boolean isInitialized() {
        SmHandler h = handler;
        return h != null && h.constructionCompleted;
    }

    public final Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    public void sendMessage(int what) {
        SmHandler h = handler;
        if (h != null) h.sendMessage(h.obtainMessage(what));
    }

    public void sendMessage(int what, int arg1) {
        SmHandler h = handler;
        if (h != null) h.sendMessage(h.obtainMessage(what, arg1, 0));
    }

    public void sendMessage(int what, Object obj) {
        SmHandler h = handler;
        if (h != null) h.sendMessage(h.obtainMessage(what, obj));
    }

    public void sendMessage(Message msg) {
        SmHandler h = handler;
        if (h != null) h.sendMessage(msg);
    }

    public void sendMessageDelayed(int what, long delayMillis) {
        SmHandler h = handler;
        if (h != null) h.sendMessageDelayed(h.obtainMessage(what), delayMillis);
    }

    public void sendMessageDelayed(int what, int arg1, long delayMillis) {
        SmHandler h = handler;
        if (h != null) h.sendMessageDelayed(h.obtainMessage(what, arg1, 0), delayMillis);
    }

    public void sendMessageDelayed(int what, Object obj, long delayMillis) {
        SmHandler h = handler;
        if (h != null) h.sendMessageDelayed(h.obtainMessage(what, obj), delayMillis);
    }

    public final void removeMessages(int what) {
        SmHandler h = handler;
        if (h != null) h.removeMessages(what);
    }

    public final boolean hasMessages(int what) {
        SmHandler h = handler;
        return h != null && h.hasMessages(what);
    }

    /** Whether a message with this what waits in the deferred list. */
    public final boolean hasDeferredMessages(int what) {
        SmHandler h = handler;
        if (h == null) return false;
        for (Message msg : h.deferredMessages) {
            if (msg.what == what) return true;
        }
        return false;
    }

    /** Quits once the messages already queued are handled. */
    public final void quit() {
        SmHandler h = handler;
        if (h != null) h.sendMessage(h.obtainMessage(-1, SmHandler.QUIT_TOKEN));
    }

    /** Quits before any message still queued. */
    public final void quitNow() {
        SmHandler h = handler;
        if (h != null) h.sendMessageAtFrontOfQueue(h.obtainMessage(-1, SmHandler.QUIT_TOKEN));
    }

    public static final class StateInfo {
        public State2 state;
        public StateInfo parentStateInfo;
        public boolean active;
    }

    public static final class SmHandler extends Handler {
        /** The obj of the quit (what -1) and init (what -2) messages. */
        public static final Object QUIT_TOKEN = new Object();

        public final StateMachine2 machine;
        public final HashMap<State2, StateInfo> stateInfo = new HashMap<>();
        public final ArrayList<Message> deferredMessages = new ArrayList<>();
        public StateInfo[] stateStack;
        public StateInfo[] tempStateStack;
        public int stateStackTopIndex = -1;
        public int tempStateStackCount;
        public State2 initialState;
        public State2 destState;
        public boolean constructionCompleted;
        public boolean hasQuit;

        SmHandler(Looper looper, StateMachine2 machine) {
            super(looper);
            this.machine = machine;
        }

        final StateInfo addState(State2 state, State2 parent) {
            StateInfo parentInfo = null;
            if (parent != null) {
                parentInfo = stateInfo.get(parent);
                if (parentInfo == null) {
                    parentInfo = addState(parent, null);
                }
            }
            StateInfo info = stateInfo.get(state);
            if (info == null) {
                info = new StateInfo();
                stateInfo.put(state, info);
            }
            info.state = state;
            info.parentStateInfo = parentInfo;
            info.active = false;
            return info;
        }

        final void completeConstruction() {
            int maxDepth = 0;
            for (StateInfo si : stateInfo.values()) {
                int depth = 0;
                for (StateInfo i = si; i != null; i = i.parentStateInfo) {
                    depth++;
                }
                maxDepth = Math.max(maxDepth, depth);
            }
            stateStack = new StateInfo[maxDepth];
            tempStateStack = new StateInfo[maxDepth];
            // The initial state and its parents make up the first stack.
            tempStateStackCount = 0;
            for (StateInfo i = stateInfo.get(initialState); i != null; i = i.parentStateInfo) {
                tempStateStack[tempStateStackCount++] = i;
            }
            stateStackTopIndex = -1;
            moveTempStateStackToStateStack();
            sendMessageAtFrontOfQueue(obtainMessage(-2, QUIT_TOKEN));
        }

        @Override
        public final void handleMessage(Message msg) {
            if (hasQuit) {
                return;
            }
            if (msg.what == -2 && msg.obj == QUIT_TOKEN) {
                constructionCompleted = true;
                invokeEnterMethods(0);
            } else if (msg.what == -1 && msg.obj == QUIT_TOKEN) {
                quitMachine();
                return;
            } else if (constructionCompleted) {
                StateInfo current = stateStack[stateStackTopIndex];
                while (current != null && !current.state.processMessage(msg)) {
                    current = current.parentStateInfo;
                }
            }
            performTransitions();
        }

        private void performTransitions() {
            State2 dest = destState;
            while (dest != null) {
                destState = null;
                // Leave the states up to the common parent, then enter the path down to dest.
                tempStateStackCount = 0;
                StateInfo info = stateInfo.get(dest);
                do {
                    tempStateStack[tempStateStackCount++] = info;
                    info = info.parentStateInfo;
                } while (info != null && !info.active);
                while (stateStackTopIndex >= 0 && stateStack[stateStackTopIndex] != info) {
                    StateInfo top = stateStack[stateStackTopIndex];
                    top.state.exit();
                    top.active = false;
                    stateStackTopIndex--;
                }
                invokeEnterMethods(moveTempStateStackToStateStack());
                // Deferred messages go to the front of the queue, in the order they were deferred.
                for (int i = deferredMessages.size() - 1; i >= 0; i--) {
                    sendMessageAtFrontOfQueue(deferredMessages.get(i));
                }
                deferredMessages.clear();
                dest = destState;
            }
        }

        private int moveTempStateStackToStateStack() {
            int start = stateStackTopIndex + 1;
            for (int i = tempStateStackCount - 1; i >= 0; i--) {
                stateStack[++stateStackTopIndex] = tempStateStack[i];
            }
            return start;
        }

        private void invokeEnterMethods(int start) {
            for (int i = start; i <= stateStackTopIndex; i++) {
                stateStack[i].state.enter();
                stateStack[i].active = true;
            }
        }

        private void quitMachine() {
            hasQuit = true;
            if (constructionCompleted) {
                for (int i = stateStackTopIndex; i >= 0; i--) {
                    stateStack[i].state.exit();
                    stateStack[i].active = false;
                }
            }
            stateStackTopIndex = -1;
            deferredMessages.clear();
            machine.handler = null;
            getLooper().quit();
        }
    }
}
