/*
 * Holds an initial delay and period pair and maps a mode to one: mode 0 gives 500 and 500, modes 1
 * and 2 give 1500 and 1500, and any other mode gives null.
 */
package app.uwb.task;

public final class SessionParams {
    public final int initialDelay, period;

    public SessionParams(int initialDelay, int period) {
        this.initialDelay = initialDelay;
        this.period = period;
    }

    public static SessionParams forMode(int mode) {
        switch (mode) {
            default:
                return null;
            case 2:
                return new SessionParams(1500, 1500);
            case 1:
                return new SessionParams(1500, 1500);
            case 0:
                return new SessionParams(500, 500);
        }
    }
 }
