/*
 * Holds process-wide P2P link state in static atomics: the main and slave link frequencies and the
 * role of each Lyra connection. Setters store values as given. Readers treat frequency 0 as no
 * link and ROLE_IDLE as not connected, so callers must reset these values on disconnect.
 */
package com.ixleria.wifi.util;

import com.ixleria.wifi.p2p.P2pConstant;

import java.util.concurrent.atomic.AtomicInteger;

public class WifiStateManager {
    public static final int ROLE_IDLE = P2pConstant.P2pType.UNKNOWN.getValue();
    private static final AtomicInteger mP2pFreq = new AtomicInteger(0);
    private static final AtomicInteger mSlaveP2pFreq = new AtomicInteger(0);
    /**
     * Compared against P2pConstant.P2pType values: GO means group owner, and ROLE_IDLE means no
     * Lyra link.
     */
    private static final AtomicInteger mLyraP2pConnectRole = new AtomicInteger(ROLE_IDLE);
    private static final AtomicInteger mLyraSlaveP2pConnectRole = new AtomicInteger(ROLE_IDLE);

    public static int getP2pFreq() {
        return mP2pFreq.get();
    }

    public static int getSlaveP2pFreq() {
        return mSlaveP2pFreq.get();
    }

    public static boolean isLyraP2pAsGo() {
        return mLyraP2pConnectRole.get() == P2pConstant.P2pType.GO.getValue();
    }

    public static boolean isLyraP2pConnected() {
        return mLyraP2pConnectRole.get() != ROLE_IDLE;
    }

    /**
     * True if either link reports a nonzero frequency; a main link at 0 with a slave link at 2412
     * still counts as connected.
     */
    public static boolean isP2pConnected() {
        return mP2pFreq.get() != 0 || mSlaveP2pFreq.get() != 0;
    }

    public static void setLyraP2pConnectRole(int role) {
        mLyraP2pConnectRole.set(role);
    }

    public static void setLyraSlaveP2pConnectRole(int role) {
        mLyraSlaveP2pConnectRole.set(role);
    }

    public static void setP2pFreq(int freq) {
        mP2pFreq.set(freq);
    }

    public static void setSlaveP2pFreq(int freq) {
        mSlaveP2pFreq.set(freq);
    }
}
