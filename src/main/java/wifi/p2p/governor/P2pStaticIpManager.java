/*
 * Hands out host numbers 1 to 254 to P2P peers, keyed by MAC address, through a process-wide
 * singleton. initPool fills availableIps with every number except the one given and creates the
 * lease map. reserve pins a peer to a chosen number, assignIp gives out the lowest free one, and
 * deinit drops both collections. Before initPool and after deinit, reserve and assignIp log an
 * error and do nothing. The four instance methods are synchronized on the instance.
 */
package wifi.p2p.governor;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.util.ArrayList;

import app.ble3.Logger2;

public final class P2pStaticIpManager {

    /** GO准备分配的静态IP列表 */
    public ArrayList<Integer> availableIps;

    /** 维护IP与对端手机p2p设备的映射关系 */
    public ArrayMap<String, Lease> ipByMac;

    /** 静态变量 */
    public static P2pStaticIpManager instance;

    /**
     * Inner class, so each Lease keeps a reference to its manager. expireTime is 0 for reserved
     * leases and the elapsed-realtime stamp for assigned ones.
     */
    public final class Lease {
        public final int ip;

        public long expireTime;

        public Lease(int ip, long expireTime) {
            this.ip = ip;
            this.expireTime = expireTime;
        }
    }

    public static synchronized P2pStaticIpManager getInstance() {
        P2pStaticIpManager localP2pStaticIpManager;
        if (instance == null) {
            localP2pStaticIpManager = new P2pStaticIpManager();
            // Both collections start null, so initPool must run before reserve or assignIp do
            // anything.
            localP2pStaticIpManager.availableIps = null;
            localP2pStaticIpManager.ipByMac = null;
            instance = localP2pStaticIpManager;
        }
        return instance;
    }

    public synchronized void deinit() {
        Logger2.debug("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "deinit");
        ArrayList<Integer> paramIntList;
        // The null checks let deinit run before initPool, or twice, without error.
        if (availableIps != null) {
            paramIntList = availableIps;
            paramIntList.clear();
            availableIps = null;
        }
        if (ipByMac != null) {
            ArrayMap<String, Lease> loopParam = ipByMac;
            loopParam.clear();
            ipByMac = null;
        }
    }

    /**
     * The argument is the number to leave out; for example, 1 gives a pool of 2..254 with 253
     * entries, and a value outside 1..254 leaves nothing out. Calling it again replaces both
     * collections and drops every existing lease.
     */
    public synchronized void initPool(int paramInt) {
        Logger2.debug("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "init: " + paramInt);
        availableIps = new ArrayList<>();
        for (int i = 1; ; i++) {
            if (i > 254) {
                ipByMac = new ArrayMap<>();
                return;
            }
            if (i != paramInt) {
                availableIps.add(i);
            }
        }
    }

    public synchronized void reserve(String p2pMac, int num) {
        if (availableIps == null || ipByMac == null) {
            Logger2.error("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "has not been init");
            return;
        }
        Logger2.debug("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "p2pMac=" + PrivacyUtils2.maskMacString(p2pMac) + ", num=" + num);
        // Empty MACs and numbers outside 1..254 are ignored without a log. Boxing the number makes
        // remove(Object) delete by value rather than by index.
        if (!TextUtils.isEmpty(p2pMac) && 1 <= num && num <= 254) {
            availableIps.remove(new Integer(num));
            // Reserved leases get expireTime 0 instead of a timestamp.
            Lease lease = new Lease(num, 0);
            ipByMac.put(p2pMac, lease);

        }
    }

    /**
     * Hands the peer the first free host number, or the one it already holds; -1 before initPool
     * or when none is left. The lease is stamped with the time, so releaseIp frees it after 30 s.
     */
    public synchronized int assignIp(String p2pMac) {
        if (availableIps == null || ipByMac == null || TextUtils.isEmpty(p2pMac)) {
            Logger2.error("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "has not been init");
            return -1;
        }
        // A peer that already holds a lease gets the same number again, so repeated calls do not
        // consume the pool.
        Lease held = ipByMac.get(p2pMac);
        if (held != null) {
            return held.ip;
        }
        if (availableIps.isEmpty()) {
            return -1;
        }
        // initPool fills the list in ascending order, so index 0 is the lowest free number; after
        // initPool(1) the first new peer gets 2 and the next gets 3.
        int num = availableIps.remove(0);
        ipByMac.put(p2pMac, new Lease(num, SystemClock.elapsedRealtime()));
        Logger2.debug("WifiGovernor: P2PMgrp2pStaticIpMgr: ", "assign: p2pMac=" + PrivacyUtils2.maskMacString(p2pMac) + ", num=" + num);
        return num;
    }
}
