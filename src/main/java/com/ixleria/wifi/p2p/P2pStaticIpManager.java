/*
 * Hands out last-octet numbers to peers from a pool of 1..254 minus the group owner's own number,
 * and tracks which peer MAC holds which number. init fills the pool and must come first; before
 * it, and after deinit, every method returns 0 or does nothing. assignIp leases a number with a
 * timestamp, checkAssignedIp confirms a lease by clearing that timestamp, and releaseIp frees one
 * number and also reclaims unconfirmed leases older than 30 s. All public methods are synchronized
 * on the manager.
 */
package com.ixleria.wifi.p2p;

import android.util.ArrayMap;

import androidx.annotation.NonNull;

import com.ixleria.wifi.util.LogHelper;
import com.xiaomi.continuity.util.PrivacyUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

final class P2pStaticIpManager {
    /**
     * This is how many milliseconds an assigned but unconfirmed number is held before releaseIp
     * may reclaim it.
     */
    private static final long CONNECT_DELAY = 30000L;
    private static P2pStaticIpManager mInstance;
    private final ArrayList<Integer> mIpAddrPool = new ArrayList<>();
    /**
     * The key is the peer's P2P MAC. A timestamp of 0 marks a confirmed or externally occupied
     * lease, which the timeout sweep leaves alone.
     */
    private final ArrayMap<String, AssignedIPInfo> mIpAssignedMap = new ArrayMap<>();
    private boolean mIsInited = false;

    public P2pStaticIpManager() {
        LogHelper.d("p2p static ip manager");
    }

    public static synchronized P2pStaticIpManager getInstance() {
        if (mInstance == null) {
            mInstance = new P2pStaticIpManager();
        }
        return mInstance;
    }

    /**
     * This keeps the pool free of duplicates. A returned number is appended at the end, so it is
     * handed out again only after the numbers ahead of it.
     */
    private void insertIpPool(final int ip) {
        for (final Integer poolIp : mIpAddrPool) {
            if (poolIp == ip) {
                return;
            }
        }
        mIpAddrPool.add(ip);
    }

    /**
     * It returns 0, which lies outside 1..254, when uninitialized or when the pool is empty.
     * Otherwise it takes the pool head. If the MAC already held a number, that older number goes
     * back to the pool, so one MAC never holds two.
     */
    public synchronized int assignIp(@NonNull final String p2pMac) {
        if (!mIsInited) {
            LogHelper.e("p2p static ip manager has not been init.");
            return 0;
        }
        LogHelper.v("p2pMac: %s", PrivacyUtils.encryptMacAddr(p2pMac));
        if (!mIpAddrPool.isEmpty()) {
            final int ip = mIpAddrPool.get(0);
            mIpAddrPool.remove(0);
            final P2pStaticIpManager.AssignedIPInfo ipAssignedInfo = new P2pStaticIpManager.AssignedIPInfo(ip, System.currentTimeMillis());
            final P2pStaticIpManager.AssignedIPInfo oldInfo = mIpAssignedMap.put(p2pMac, ipAssignedInfo);
            if (oldInfo != null) {
                insertIpPool(oldInfo.getIp());
            }
            LogHelper.v("assigned ip = %d", ip);
            return ip;
        } else {
            LogHelper.e("mIpAddrPool has been empty.");
            return 0;
        }
    }

    public synchronized int checkAssignedIp(@NonNull final String p2pMac) {
        if (!mIsInited) {
            LogHelper.e("p2p static ip manager has not been init.");
            return 0;
        }
        LogHelper.v("p2pMac: %s", PrivacyUtils.encryptMacAddr(p2pMac));
        final P2pStaticIpManager.AssignedIPInfo ipAssignedInfo = mIpAssignedMap.get(p2pMac);
        if (ipAssignedInfo != null) {
            // Clearing the timestamp confirms the lease, so releaseIp's 30 s sweep skips it and
            // only an exact gcIp match frees it.
            ipAssignedInfo.setTimeStamp(0);
            return ipAssignedInfo.getIp();
        }
        return 0;
    }

    public synchronized void deinit() {
        LogHelper.i("static ip deinit");
        mIpAddrPool.clear();
        mIpAssignedMap.clear();
        mIsInited = false;
    }

    /**
     * For example, goIpLastNum 1 gives a pool of 2..254, which is 253 numbers, while a value
     * outside 1..254 leaves all 254. Any earlier leases are discarded.
     */
    public synchronized void init(final int goIpLastNum) {
        LogHelper.i("static ip init goIpLastNum = %d", goIpLastNum);
        mIsInited = true;
        mIpAddrPool.clear();
        mIpAssignedMap.clear();
        for (int i = P2pConstant.IP_MIN_AVAILABLE_ADDRESS; i <= P2pConstant.IP_MAX_AVAILABLE_ADDRESS; i++) {
            if (i != goIpLastNum) {
                mIpAddrPool.add(i);
            }
        }
    }

    public synchronized void releaseIp(final int gcIp) {
        if (!mIsInited) {
            LogHelper.e("p2p static ip manager has not been init.");
            return;
        }
        final Iterator<Map.Entry<String, P2pStaticIpManager.AssignedIPInfo>> iterator = mIpAssignedMap.entrySet().iterator();
        while (iterator.hasNext()) {
            final P2pStaticIpManager.AssignedIPInfo ipAssignedInfo = iterator.next().getValue();
            // For example, a lease stamped at t=1000 and never confirmed is reclaimed by any call
            // at t=31001 or later, since 30001 exceeds CONNECT_DELAY. This happens even when gcIp
            // names another number.
            final long intervalTime = System.currentTimeMillis() - ipAssignedInfo.getTimeStamp();
            if (gcIp == ipAssignedInfo.getIp()) {
                final int ip = ipAssignedInfo.getIp();
                LogHelper.w("release: %d", ip);
                insertIpPool(ip);
                iterator.remove();
            } else if (ipAssignedInfo.getTimeStamp() > 0 && intervalTime > CONNECT_DELAY) {
                final int ip = ipAssignedInfo.getIp();
                LogHelper.w("release: %d", ip);
                insertIpPool(ip);
                iterator.remove();
            }
        }
    }

    public synchronized void saveOccupiedIp(@NonNull final String p2pMac, final int ip) {
        if (!mIsInited) {
            LogHelper.e("p2p static ip manager has not been init.");
            return;
        }
        if (ip < P2pConstant.IP_MIN_AVAILABLE_ADDRESS || ip > P2pConstant.IP_MAX_AVAILABLE_ADDRESS) {
            return;
        }
        // Casting to Integer selects remove(Object), so the value is removed rather than the
        // element at that index. The stored timestamp 0 exempts this entry from the timeout sweep.
        mIpAddrPool.remove((Integer) ip);
        final P2pStaticIpManager.AssignedIPInfo ipAssignedInfo = new P2pStaticIpManager.AssignedIPInfo(ip, 0);
        mIpAssignedMap.put(p2pMac, ipAssignedInfo);
    }

    public static class AssignedIPInfo {
        private final int mIp;
        private long mTimeStamp;

        public AssignedIPInfo(final int gcIp, final long timeSite) {
            mIp = gcIp;
            mTimeStamp = timeSite;
        }

        public int getIp() {
            return mIp;
        }

        public long getTimeStamp() {
            return mTimeStamp;
        }

        public void setTimeStamp(final long timeStamp) {
            mTimeStamp = timeStamp;
        }
    }
}
