/*
 * Tracks open channels whose medium passes isP2pMedium, in a concurrent map keyed by channel id,
 * so callers can find channels to other devices. Creation, failure and release events are posted
 * to the LinkResManager handler, and creation goes to the front of its queue. When a removal
 * leaves no such channel to the removed record's device, LinkResManager's checkWhenRelease runs. A
 * medium getter must be set for created channels to be recorded, since without it the medium reads
 * as 0.
 */
package com.xiaomi.continuity.ressupplier;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.continuity.ServiceName;
import com.xiaomi.continuity.channel.ChannelInfoV2;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChannelMonitor {
    private static final String TAG = "lyra-res-chan-monitor";

    private static ChannelMonitor sInstance = new ChannelMonitor();
    /**
     * Holds only records whose medium passes isP2pMedium; addRecord filters out the rest.
     */
    private ConcurrentHashMap<Integer, ChannelRecord> mChannelLists = new ConcurrentHashMap<>();

    /**
     * Supplies a channel's medium at creation time; while it is null, forwardChannelCreated
     * records nothing.
     */
    private IChannelMediumGetter mediumGetter = null;

    public interface  IChannelMediumGetter {
        int getChannelMedium(int channelId);
    }

    public static class ChannelRecord {
        private int mChannelId;
        private int mMediumType;
        private final String mPackageName;
        private final String mServiceName;
        private String mTargetDevice;
        private int mRole;
        public ChannelRecord(int channelId, int medium_type, String packageName, String serviceName, String targetDevice) {
            this.mChannelId = channelId;
            this.mMediumType = medium_type;
            this.mPackageName = packageName;
            this.mServiceName = serviceName;
            this.mTargetDevice = targetDevice;
        }

        public static int getMediumType(ChannelRecord record) {
            return record.mMediumType;
        }

        public static String getTargetDevice(ChannelRecord record) {
            return record.mTargetDevice;
        }
        public static void setTargetDevice(ChannelRecord record, String targetDevice) {
            record.mTargetDevice = targetDevice;
        }

        /**
         * 得到本对端建连的唯一标识 sign
         * 如果调用方没有指定 ServiceName, 以调用方的 package_name 作为唯一标识
         * 如果调用方指定的 ServiceName 包含 package_name, 以调用方的 ServiceName 作为唯一标识
         * 如果调用方指定的 ServiceName 不包含 package_name, 以 package_name 做前缀拼上完整的 ServiceName
         * @return sign of peer
         */
        public String getSignString() {
            // For package "com.a", an empty service gives "com.a", service "com.a.svc" is returned
            // as is, and service "svc" gives "com.a:svc"; the extra 4 in the builder capacity
            // leaves room for the colon.
            if (TextUtils.isEmpty(mServiceName)) {
                return mPackageName;
            }

            if (mServiceName.contains(mPackageName)) {
                return mServiceName;
            }

            // "%s:%s", mPackageName, mServiceName
            return new StringBuilder(mPackageName.length() + mServiceName.length() + 4).append(mPackageName)
                    .append(":").append(mServiceName).toString();
        }
        public void setMedium(int mediumType) {
            mMediumType = mediumType;
        }

        public void setRole(int mChannelRole) {
            mRole = mChannelRole;
        }

        @NonNull
        @Override
        public String toString() {
            return new StringBuilder(64).append("ChannelRecord").append(" channel_id=").append(mChannelId)
                    .append(" <medium=").append(mMediumType).append(", deviceId=").append(mTargetDevice)
                    .append(", service=").append(mServiceName).append(", package=")
                    .append(mPackageName).append(">").toString();
        }

    }

    public ArrayList<ChannelRecord> fetchConflictChannelRecord(String targetDevice) {
        return fetchConflictChannelRecord(targetDevice, false);
    }
    /**
     * A record conflicts when its medium passes isP2pMedium and its device differs from
     * targetDevice. An empty or null targetDevice makes every such record a conflict, and a record
     * with a null device also counts. The returned list is a fresh list built on each call.
     */
    public ArrayList<ChannelRecord> fetchConflictChannelRecord(String targetDevice, boolean isIpV6) {
        boolean deviceEmpty = TextUtils.isEmpty(targetDevice);
        ArrayList<ChannelRecord> conflictRecords = new ArrayList<>();

        mChannelLists.forEach((integer, record) -> {
            // skip IPv6 channels when requested
            if(isIpV6 && (ChannelRecord.getMediumType(record) == 4096)) {
                Log.d(TAG, "fetchConflictChannelRecord. skip IpV6 deviceId="+ targetDevice +
                        " -> " + ChannelRecord.getTargetDevice(record));
                return;
            }
            boolean isP2pMedium = isP2pMedium(ChannelRecord.getMediumType(record));
            Log.d(TAG, "fetchConflictChannelRecord. deviceId="+ targetDevice +
                    " -> " + ChannelRecord.getTargetDevice(record));
            if (isP2pMedium) {
                if (deviceEmpty || !targetDevice.equals(ChannelRecord.getTargetDevice(record))) {
                    conflictRecords.add(record);
                }
            }
        });
        Log.i(TAG, "fetchConflictChannelRecord. deviceId="+targetDevice+ " total: " +mChannelLists.size()
                +" ret:" +conflictRecords);

        return conflictRecords;
    }
    //region internal function
    static void forwardChannelCreated(ChannelMonitor monitor, ChannelInfoV2 channelInfoV2) {
        // An existing record for the id is reused, so a repeated create event only refreshes role
        // and device. A new record is made only for a p2p medium; with no getter the medium is 0,
        // which fails that check.
        ChannelRecord buildingRecord = monitor.mChannelLists.get(channelInfoV2.getChannelId());
        if (null == buildingRecord) {
            IChannelMediumGetter getter = monitor.mediumGetter;
            int medium = getter == null ? 0 :
                    getter.getChannelMedium(channelInfoV2.getChannelId());
            boolean isP2pMedium = isP2pMedium(medium);
            if (!isP2pMedium) return;
            Log.i(TAG, "onChannelCreated new channel_id=" + channelInfoV2.getChannelId() + " medium:" + medium);
            ServiceName serviceName = channelInfoV2.getServiceName();
            buildingRecord = new ChannelRecord(channelInfoV2.getChannelId(), medium, serviceName.getPackageName(),
                    serviceName.getName(), channelInfoV2.getDeviceId());
            monitor.addRecord(channelInfoV2.getChannelId(), buildingRecord);
        }
        // Runs for new and existing records alike, so the device id from the latest event replaces
        // the stored one.
        buildingRecord.setRole(channelInfoV2.getChannelRole());
        ChannelRecord.setTargetDevice(buildingRecord, channelInfoV2.getDeviceId());
    }
    public static ChannelMonitor getInst() {
        return sInstance;
    }

    /**
     * Counts records with a p2p medium whose device equals targetDevice; TextUtils.equals treats
     * two nulls as equal, so a null device matches records with a null device. AtomicInteger lets
     * the lambda update the count.
     */
    private int getP2pChannelSize(String targetDevice) {
        TextUtils.isEmpty(targetDevice);
        AtomicInteger size = new AtomicInteger(0);
        mChannelLists.forEach((integer, record) -> {
            if (isP2pMedium(ChannelRecord.getMediumType(record))
                    && TextUtils.equals(targetDevice, ChannelRecord.getTargetDevice(record))) {
                size.getAndIncrement();
            }
        });
        return size.get();
    }

    // method to check medium is p2p
    public static boolean isP2pMedium(int medium) {
        // Exactly four medium values count as p2p; any other value, including 0, does not.
        return 32 == medium
                || 64 == medium
                || 4096 == medium
                || 32768 == medium;
    }

    private void removeChannel(int channelId) {
        ChannelRecord existRecord = mChannelLists.remove(channelId);
        if (null == existRecord) {
            Log.d(TAG, "removeChannel Channel not monitored channel_id=" + channelId);
            return;
        }
        // Counted after the remove, so the removed channel itself is not included; for example, if
        // it was the last channel to its device the count is 0 and checkWhenRelease is triggered.
        int p2pChanSize = getP2pChannelSize(ChannelRecord.getTargetDevice(existRecord));
        if (0 == p2pChanSize) {
            LinkResManager.getInst().checkWhenRelease();
        }
        Log.i(TAG, "removeChannel. channel_id=" + channelId + " aliveSize: " + p2pChanSize);
    }
    //endregion

    public void addRecord(int channelId, ChannelRecord record) {
        // A duplicate id keeps the first record and only logs a warning; a non-p2p record is
        // dropped without a log.
        if (mChannelLists.containsKey(channelId)) {
            Log.w(TAG, "channel already exists" + channelId);
            return;
        }
        boolean isP2pMedium = isP2pMedium(ChannelRecord.getMediumType(record));
        if (isP2pMedium) {
            Log.i(TAG, "addRecord p2p channel_id=" + channelId + ", " + record);
            mChannelLists.put(channelId, record);
        }
    }

    /**
     * Drops all records without calling checkWhenRelease.
     */
    public void clear() {
        Log.i(TAG, "clean records, size=" + mChannelLists.size());
        mChannelLists.clear();
    }

    public void onChannelCreateFailed(int channelId) {
        LinkResManager.getHandler().post(() -> {
            removeChannel(channelId);
        });
    }

    public void onChannelCreated(ChannelInfoV2 info) {
        // Placed ahead of queued release and failure events rather than behind them.
        LinkResManager.getHandler().postAtFrontOfQueue(new DispatchRunnable(this, info, 0));
    }

    public void onChannelRelease(int channelId) {
        LinkResManager.getHandler().post(() -> {
            removeChannel(channelId);
        });
    }

    public void setChannelMediumGetter(IChannelMediumGetter getter) {
        mediumGetter = getter;
    }
}
