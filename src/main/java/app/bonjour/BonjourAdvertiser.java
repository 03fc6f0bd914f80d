/*
 * Publishes the local device over mDNS. startAdvertising flattens a MiConnectAdvData into a map of
 * string TXT entries and registers it through MdnsWrapper. On success it remembers the data and
 * the callback in atomic references, and it reports the outcome asynchronously by posting a
 * success or error task on the executor. WifiStateReceiver reads those remembered values when the
 * local Wi-Fi state broadcast arrives and advertises again when the current Ethernet MAC differs
 * from the advertised one.
 */
package app.bonjour;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.xiaomi.mi_connect_service.IntArrayCallback;
import com.xiaomi.mi_connect_service.MiConnectAdvData;
import com.xiaomi.mi_connect_service.MyApplication;
import com.xiaomi.mi_connect_service.bonjour.BonjourMiConnectAdvData;
import com.xiaomi.mi_connect_service.bonjour.v3.MdnsWrapper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import app.ble3.ByteUtils;
import app.ble3.Logger2;
import app.ble3.MacUtils2;
import app.ble3.MainThreadExecutor;

public final class BonjourAdvertiser {
    public final MdnsWrapper mdnsWrapper;
    public final Executor executor;
    /**
     * These hold the last data and callback whose registration returned 0. They stay null until
     * the first success and are left unchanged by a failed registration.
     */
    public final AtomicReference<MiConnectAdvData> advData = new AtomicReference<>();
    public final AtomicReference<IntArrayCallback> callback = new AtomicReference<>();
    public final WifiStateReceiver wifiStateReceiver = new WifiStateReceiver();

    public BonjourAdvertiser(MdnsWrapper mdnsWrapper, MainThreadExecutor executor) {
        this.mdnsWrapper = mdnsWrapper;
        this.executor = executor;
    }

    public final int startAdvertising(IntArrayCallback intArrayCallback, MiConnectAdvData
            miConnectAdvData) {
        Logger2.debug("BonjourGovernor-v3", "startAdvertising: enter");
        Map<String, String> txtRecord = new LinkedHashMap<>();
        // The id hash is normalised by ensureThreeBytes and then Base64 encoded as idHash.
        byte[] macBytes = ByteUtils.ensureThreeBytes(miConnectAdvData.getIdHash());
        
        // Add version as string
        int versionValue = (miConnectAdvData.getVersionMajor() << 16) | miConnectAdvData.getVersionMinor();
        txtRecord.put("version", String.valueOf(versionValue));
        
        // Stored in Arrays.toString form, so apps {1, 5} becomes "[1, 5]".
        txtRecord.put("apps", Arrays.toString(miConnectAdvData.getApps()));
        // Base64.DEFAULT adds line breaks and a trailing newline, unlike the NO_WRAP used for
        // uidHash.
        txtRecord.put("flags", Base64.encodeToString(miConnectAdvData.getFlags(), Base64.DEFAULT));
        txtRecord.put("name", miConnectAdvData.getName());
        txtRecord.put("idHash", Base64.encodeToString(macBytes, Base64.DEFAULT));
        
        // uidHash is optional and is left out of the record when null.
        if (miConnectAdvData.getUidHash() != null) {
            txtRecord.put("uidHash", Base64.encodeToString(miConnectAdvData.getUidHash(), Base64.NO_WRAP));
        }
        
        // Add commonData as string
        txtRecord.put("commonData", Integer.toString(miConnectAdvData.getCommonData()));
        
        // Add dev as string
        txtRecord.put("dev", Integer.toString(miConnectAdvData.getDeviceType()));
        
        // Add sec as string
        txtRecord.put("sec", Byte.toString(miConnectAdvData.getSecurityMode()));

        // This is the size of the app data section: one length byte plus the payload for every
        // entry, empty ones included.
        int totalAppDataSize = 0;

        for (byte[] appData: miConnectAdvData.getAppsData()) {
            totalAppDataSize += appData.length + 1;
        }

        // Each flag byte carries 7 app bits; the high bit marks that another flag byte follows
        final int flagsSize = (miConnectAdvData.getApps().length + 6) / 7;
        byte[] flags = new byte[flagsSize];
        byte[] txtRecords = new byte[totalAppDataSize];

        // Every flag byte except the last gets the continuation bit 0x80.
        for(int i=0; i<flagsSize-1; i++) {
            flags[i] = (byte) 0b10000000;
        }

        int recordOffset = 0;
        // Starts at the flag count and grows by length+1 for each written entry, so it ends as the
        // size of the flags plus the written records.
        int flagsOffset = flagsSize;

        // Each present app data entry is written as a length byte followed by its bytes
        for(int i=0; i<miConnectAdvData.getApps().length; i++) {
            // Empty entries are skipped. The bound always holds for a non-empty entry because the
            // total reserves one extra byte per entry: a single 3-byte entry gives a total of 4,
            // and 0+3 < 4.
            if (miConnectAdvData.getAppsData().get(i).length != 0 &&
                    recordOffset + miConnectAdvData.getAppsData().get(i).length < totalAppDataSize) {
                // Sets bit i%7 of flag byte i/7: app index 9 sets bit 2 of byte 1 and leaves that
                // byte's 0x80 continuation bit untouched.
                flags[i/7] |= 1 << (i%7);
                // One length byte is written ahead of the entry's bytes.
                txtRecords[recordOffset++] = (byte) miConnectAdvData.getAppsData().get(i).length;
                System.arraycopy(miConnectAdvData.getAppsData().get(i), 0,
                        txtRecords, recordOffset, miConnectAdvData.getAppsData().get(i).length);

                recordOffset += miConnectAdvData.getAppsData().get(i).length;
                flagsOffset += miConnectAdvData.getAppsData().get(i).length + 1;
            }
        }

        // Only the flags and the bytes actually written are kept. For example, 3 apps with data
        // lengths 2, 0 and 1 give a total of 6 and flags 0b101; 5 record bytes are written,
        // flagsOffset is 1+3+2 = 6, and the result is 6 bytes.
        byte[] result = new byte[flagsOffset];
        System.arraycopy(flags, 0, result, 0, flagsSize);
        System.arraycopy(txtRecords, 0, result, flagsSize, flagsOffset - flagsSize);

        txtRecord.put("appsData", Base64.encodeToString(result, Base64.DEFAULT));

        // Only the Bonjour subtype carries a MAC, and it is added only when present.
        if (miConnectAdvData instanceof BonjourMiConnectAdvData) {
            BonjourMiConnectAdvData adv = (BonjourMiConnectAdvData) miConnectAdvData;
            if (adv.getMac() != null) {
                txtRecord.put("mac", Base64.encodeToString(adv.getMac(), Base64.DEFAULT));
                Logger2.verbose("BonjourGovernor", "mac ".concat(MacUtils2.formatMacBytes(adv.getMac())));
            }
        }

        // Zero counts as success, and any other value is returned to the caller unchanged.
        int code = mdnsWrapper.registerService(txtRecord);

        if (code == 0) {
            this.advData.set(miConnectAdvData);
            this.callback.set(intArrayCallback);
        }

        // With a null callback the registration still happens, but no result task is posted.
        if (intArrayCallback != null) {
            Executor executor = this.executor;
            if (code == 0) {
                executor.execute(new AdvertiseSuccessTask(intArrayCallback, miConnectAdvData));
            } else {
                executor.execute(new AdvertiseErrorTask(intArrayCallback, miConnectAdvData));
            }
        }

        Logger2.debug("BonjourGovernor-v3", "startAdvertising: exit with " + code);
        return code;
    }

    /**
     * Advertises again when the local Wi-Fi state action arrives and the stored advertisement is a
     * BonjourMiConnectAdvData whose MAC differs from the current Ethernet MAC.
     */
    final class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xiaomi.mi_connect_service.wifi.state.local.action".equals(action)) {
                Logger2.info("BonjourGovernor-v3", "onReceive NetStateMonitor WIFI_STATE_LOCAL_ACTION");
                if (advData.get() != null && advData.get() instanceof BonjourMiConnectAdvData) {
                    BonjourMiConnectAdvData adv = (BonjourMiConnectAdvData) advData.get();

                    byte[] mac = MacUtils2.getEthernetMac(MyApplication.getContext());
                    if (!Arrays.equals(mac, adv.getMac())) {
                        // Builds a copy from the fields listed here, with the newly read MAC in
                        // place of the old one.
                        BonjourMiConnectAdvData newData = new BonjourMiConnectAdvData(adv.getVersionMajor(),
                                adv.getVersionMinor(),
                                adv.getApps(),
                                adv.getFlags(),
                                adv.getName(),
                                adv.getIdHash(),
                                adv.getCommonData(),
                                adv.getDeviceType(),
                                adv.getSecurityMode(),
                                adv.getAppsData(),
                                mac);
                        // Reuses the last stored callback. On success the new data replaces the
                        // stored one, so a later broadcast with the same MAC does not advertise
                        // again.
                        startAdvertising(callback.get(), newData);
                    }
                }
            }
        }
    }
}
