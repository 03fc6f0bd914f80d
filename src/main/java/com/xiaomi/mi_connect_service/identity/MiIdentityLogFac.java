/*
 * Sends identity-module log lines to Logger2 under one fixed tag. Each line is prefixed with a
 * caller-supplied class label, and the enum level picks the Logger2 method to use.
 */
package com.xiaomi.mi_connect_service.identity;

import app.ble3.Logger2;

public class MiIdentityLogFac {
    private static String TAG = "MiIdentity";

    public static void log(level level, String cls, String msg, Object... args) {
        // For example, cls "Auth" with msg "start %s" becomes "Auth: start %s". The args are
        // passed unchanged to the Logger2 call for the chosen level.
        String msgFilled = cls + ": " + msg;
        switch (level) {
            case V:
                Logger2.v(TAG, msgFilled, args);
                break;
            case D:
                Logger2.d(TAG, msgFilled, args);
                break;
            case I:
                Logger2.i(TAG, msgFilled, args);
                break;
            case W:
                Logger2.w(TAG, msgFilled, args);
                break;
            case E:
                Logger2.e(TAG, msgFilled, args);
                break;
            default:
                Logger2.e(TAG, "Unrecognised Level %d, print as error", level.getCode());
                Logger2.e(TAG, msgFilled, args);
        }
    }

    /**
     * Codes rise with severity from V=0 to E=4.
     */
    public enum level {
        V(0),
        D(1),
        I(2),
        W(3),
        E(4);

        private int code = 0;

        level(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
