/*
 * Decides whether a received advertisement meets one app's scan criteria. The ad must list the
 * filter's app id. When sameAccountFlag is set, the ad must also pass an identity-flag check and
 * an account-hash comparison. Finally, its device type must be one of the allowed types, if any
 * are set. equals and hashCode use appId alone, so a hash-based collection keeps at most one
 * filter per app id. The Builder only gathers values; build() runs the constructor, which enforces
 * the app id check.
 */
package com.xiaomi.continuity.proxy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.mi_connect_service.MiConnectAdvData;

import java.util.Arrays;
import java.util.Objects;

public class BluetoothLeDeviceFilter {
    private final int appId;
    @Nullable
    private final byte[] uidHash;
    @Nullable
    private final byte[] idHash;
    @Nullable
    private final int[] deviceTypes;
    @Nullable
    boolean sameAccountFlag;
    public BluetoothLeDeviceFilter(int appId,@Nullable byte[] uidHash,
                                    @Nullable byte[] idHash,
                                    @Nullable int[] deviceTypes,@Nullable boolean sameAccountFlag) {

        // The Builder's appId defaults to 0, so calling build() without setAppId always throws
        // here.
        if (appId <= 0) {
            throw new IllegalArgumentException("appId must set a valid value");
        }
        this.appId = appId;
        this.uidHash = uidHash;
        this.idHash = idHash;
        this.deviceTypes = deviceTypes;
        this.sameAccountFlag = sameAccountFlag;
    }

    private boolean matchAccount(MiConnectAdvData advData) {

        // Both local hashes must be present; with either null or empty, no ad passes, so a
        // sameAccountFlag filter lacking them matches nothing.
        if (uidHash == null || uidHash.length == 0) return false;

        if (idHash == null || idHash.length == 0) return false;

        // When the ad carries a uid hash, full byte equality decides, and a mismatch returns false
        // with no fallback. Only ads without a uid hash reach the fallback, which needs bit 0x02
        // of the first flag byte. It then compares just the first byte of each id hash: for
        // example, local {0x5A, 0x11} and ad {0x5A} match.
        if (advData.getUidHash()!=null && advData.getUidHash().length>0) {
            if (Arrays.equals(uidHash, advData.getUidHash())) {
                return true;
            }
        } else {
            byte[] flags = advData.getFlags();
            if (flags != null && flags.length != 0 && (flags[0] & 0x02) != 0) {
                if (advData.getIdHash() != null && advData.getIdHash().length > 0 && idHash[0] == advData.getIdHash()[0]) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matchAppId(MiConnectAdvData advData) {
        int[] apps = advData.getApps();
        if (apps == null) return false;
        return Arrays.stream(apps).anyMatch(appId -> this.appId == appId);
    }

    private boolean matchDeviceType(MiConnectAdvData advData) {
        // With no device types configured, any device type is accepted.
        if (deviceTypes == null || deviceTypes.length == 0) return true;
        return Arrays.stream(deviceTypes).anyMatch(deviceType ->
                advData.getDeviceType() == deviceType);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BluetoothLeDeviceFilter)) return false;

        BluetoothLeDeviceFilter other = (BluetoothLeDeviceFilter) obj;
        // Only appId is compared, so two filters with different hashes or flags are still equal;
        // this agrees with hashCode.
        return this.appId == other.appId;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId);
    }

    public boolean matches(@NonNull MiConnectAdvData advData) {
        // data check
        if (!matchAppId(advData)) return false;
        // The app id check runs first, so the account checks are reached only for ads that list
        // this app.
        if (sameAccountFlag) {
            byte[] flags = advData.getFlags();
            // Needs at least two flag bytes; shorter flag arrays skip this rejection and go
            // straight to the account comparison.
            if (flags != null && flags.length > 1 && (flags[1] & 0x01) != 0) {  //Get the flags of identity, not belong current id
                return false;
            }
            if (!matchAccount(advData)) return false;
        }
        if (!matchDeviceType(advData)) return false;

        return true;
    }

    @NonNull
    public String toShortString() {
        return "filter{" +
                "appId=" + appId +
                ", uidHash=" + Arrays.toString(uidHash) +
                ", idHash=" + (idHash != null && idHash.length > 0 ? Arrays.toString(new byte[]{idHash[0]}) : Arrays.toString(idHash)) +
                ", deviceTypes=" + Arrays.toString(deviceTypes) +
                " , sameAccountFlag= " + Boolean.toString(sameAccountFlag) +
                '}';
    }

    public static final class Builder{
        private int appId;
        @Nullable
        private byte[] uidHash;
        @Nullable
        private byte[] idHash;
        @Nullable
        private int[] devicesTypes;
        @Nullable
        private boolean sameAccountFlag;
        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }
        public Builder setUidHash(@NonNull byte[] uidHash){
            this.uidHash = uidHash;
            return this;
        }

        public Builder setIdHash(@NonNull byte[] idHash){
            this.idHash = idHash;
            return this;
        }

        public Builder setSameAccountFlag(@NonNull boolean sameAccountFlag){
            this.sameAccountFlag = sameAccountFlag;
            return this;
        }

        public Builder setDeviceTypes(@NonNull int[] devicesTypes){
            this.devicesTypes = devicesTypes;
            return this;
        }

        public BluetoothLeDeviceFilter build() {
            // The setters store the caller's array references as given, and the filter keeps those
            // same arrays, so later changes to them alter how the filter matches.
            return new BluetoothLeDeviceFilter(appId, uidHash, idHash, devicesTypes, sameAccountFlag);
        }
    }
}
