/*
 * Mutable event record holding an integer state, a sub-state and an extras map keyed by string. It
 * is created through create(state) and compared by state and extras.
 */
package app.callback3;

import androidx.annotation.Nullable;

import java.util.HashMap;

public final class StateInfo {

    /**
     * 状态，各种事件的类型
     */
    public int state;

    //子状态
    public int subState;
    //额外信息
    public final HashMap extras = new HashMap();

    /**
     * Maps states 1 to 4 and 7 to 17 to names; any other value, such as 0, 5 or 6, yields an empty
     * string.
     */
    public static final String getStateName(int state) {
        switch (state) {
            case 1:
                return "CLIENT_AUTH_REQUEST";
            case 2:
                return "CLIENT_AUTH_SEND";
            case 3:
                return "CLIENT_REQUEST_CONNECT";
            case 4:
                return "CLIENT_ACCEPT_CONNECT";
            case 7:
                return "LOCAL_ACCEPT";
            case 8:
                return "LOCAL_REJECT";
            case 9:
                return "CLIENT_DISCONNECT";
            case 10:
                return "CLIENT_REJECT";
            case 11:
                return "CONNECTION_LOST";
            case 12:
                return "REMOTE_ACCEPT";
            case 13:
                return "REMOTE_REJECT";
            case 14:
                return "REMOTE_DISCONNECT_BASIC";
            case 15:
                return "REMOTE_DISCONNECT_ADVANCED";
            case 16:
                return "CLINET_HOTSPOT_CONNECT";
            case 17:
                return "SWITCH_BASIC_CHANNLE";
            default:
                return "";
        }
    }

    public static StateInfo create(int state) {
        StateInfo stateInfo = new StateInfo();
        stateInfo.state = state;
        return stateInfo;
    }

    /**
     * Takes the default first and the key second. Returns the stored value, or def when the key is
     * absent or mapped to null; for example getExtra(0, "x") on an empty map returns 0.
     */
    public final Object getExtra(Object def, String key) {
        Object value = extras.get(key);
        if (value != null) {
            def = value;
        }
        return def;
    }

    /**
     * The value comes before the key; a repeated key replaces the earlier value.
     */
    public final void putExtra(Object param, String key) {
        extras.put(key, param);
    }

    /**
     * Ignores subState, so two records that differ only there are equal.
     */
    @Override
    public final boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StateInfo)) {
            return false;
        }
        StateInfo stateInfo = (StateInfo) obj;
        return stateInfo.state == state && stateInfo.extras.equals(extras);
    }

    /**
     * A state without a name prints as an empty string.
     */
    @Override
    public final String toString() {
        return getStateName(state);
    }


}
