/*
 * Holds one app's static configuration, parsed from strings in the constructor. Pipe-separated
 * advertising device names become a bitmask, a hex string becomes mirrorVersion bytes, and
 * URL-safe Base64 becomes advData bytes. A semicolon-separated "key:types" map is reduced to the
 * entry whose key matches DeviceConstants.currentDeviceType. The constructor leaves packageName
 * and serviceName null, so they must be assigned afterwards.
 */
package app.config2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xiaomi.mi_connect_service.wifi.PrivacyUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;

import app.ble3.DeviceConstants;
import app.ble3.Logger2;

public final class AppStaticConfig {

    private final static String TAG = "AppStaticConfig";

    public final int appId;
    public final boolean residentAdv;
    public final boolean residentBgScan;
    public final boolean residentBtInvite;
    public final boolean bgScanFilterSA;
    /**
     * Bitmask in which device type value v sets bit 1<<(v-1); for example "PHONE|TV" gives 1|2 =
     * 3, and "TABLET" gives 1<<7 = 128.
     */
    public final int advDeviceTypes;
    /**
     * Holds type codes only from the map entry for the current device, and can hold 0 for names
     * parseDeviceType does not know.
     */
    public final ArrayList<Integer> bgScanDeviceTypeList = new ArrayList<>();
    public final byte[] mirrorVersion;
    public final byte[] advData;
    public String packageName;
    public String serviceName;

    public AppStaticConfig(
            @NonNull int appid,
            @NonNull boolean residentAdv,
            @NonNull boolean residentBgScan,
            @NonNull boolean residentBtInvite,
            @NonNull boolean bgScanFilterSA,
            String advDeviceTypesStr,
            @NonNull String bgScanDeviceTypesStr,
            String mirrorVersionStr,
            String advData) {
        this.appId = appid;
        this.residentAdv = residentAdv;
        this.residentBgScan = residentBgScan;
        this.residentBtInvite = residentBtInvite;
        this.bgScanFilterSA = bgScanFilterSA;

        // advertising device types
        int advDeviceTypesInt = 0;
        // split takes a regex, so "|" must be escaped. Unrecognized names are ignored. "PC" is
        // accepted here even though parseDeviceType maps it to 0, and "VEHICLE" is not accepted
        // here.
        if (!TextUtils.isEmpty(advDeviceTypesStr)) {
            String[] deviceTypes = advDeviceTypesStr.split("\\|");
            for (String deviceType : deviceTypes) {
                String upperDeviceType = deviceType.toUpperCase(Locale.ROOT);
                // Locale.ROOT keeps the upper-casing independent of the user's locale; under a
                // Turkish locale, "i" would otherwise become a dotted capital.
                switch (upperDeviceType) {
                    case "PHONE":
                        advDeviceTypesInt |= toDeviceTypeBit(1);
                        break;
                    case "PC":
                        advDeviceTypesInt |= toDeviceTypeBit(3);
                        break;
                    case "TABLET":
                        advDeviceTypesInt |= toDeviceTypeBit(8);
                        break;
                    case "TV":
                        advDeviceTypesInt |= toDeviceTypeBit(2);
                        break;
                }
            }
        }

        advDeviceTypes = advDeviceTypesInt;

        // mirror version
        byte[] mirrorVersionBytes;
        // A null or empty string yields a single zero byte, not an empty array.
        if (TextUtils.isEmpty(mirrorVersionStr)) {
            mirrorVersionBytes = new byte[1];
        } else {
            // HEX String to byte[]
            mirrorVersionBytes = new byte[mirrorVersionStr.length() / 2];
            for (int i = 0, j = 0; i < mirrorVersionBytes.length; i++) {
                char high = mirrorVersionStr.charAt(j++);
                char low = mirrorVersionStr.charAt(j++);
                mirrorVersionBytes[i] = (byte) ((PrivacyUtils2.hexDigitValue(high) << 4) | PrivacyUtils2.hexDigitValue(low));
            }
        }
        this.mirrorVersion = mirrorVersionBytes;

        // adv data
        byte[] advDataBytes;
        if (TextUtils.isEmpty(advData)) {
            advDataBytes = new byte[1];
        } else {
            // Preset to one zero byte so that if decoding throws, for example because of
            // characters outside the URL-safe alphabet, the default remains.
            advDataBytes = new byte[1];
            try {
                advDataBytes = Base64.getUrlDecoder().decode(advData);
            } catch (Exception e) {
                Logger2.d(TAG, "decode advdata fail witn exception " + e);
            }
        }
        this.advData = advDataBytes;

        // resident bg scan device types
        if (TextUtils.isEmpty(bgScanDeviceTypesStr)) {
            Logger2.d(TAG, "bgScanDeviceTypesStr is null");
        } else {
            Logger2.i(TAG, "bgScanDeviceTypesStr: " + bgScanDeviceTypesStr);
            // Entries are ";"-separated, each "key:type|type". For example,
            // "PHONE:TV|TABLET;TV:PHONE" with currentDeviceType 1 adds [2, 8] and skips the TV
            // entry.
            String[] deviceTypes = bgScanDeviceTypesStr.split(";");
            for (String deviceTypeStr : deviceTypes) {
                String[] curDeviceTypeList = deviceTypeStr.split(":");
                // Keys go through parseDeviceType, so an unknown key maps to 0 and matches only if
                // the current type is 0.
                final int key = parseDeviceType(curDeviceTypeList[0]);
                final int current = DeviceConstants.currentDeviceType;
                if (key != current) {
                    Logger2.e(TAG, "key not match current key: " + key + "current: " + current);
                    continue;
                }
                String[] valueArray = curDeviceTypeList[1].split("\\|");
                for (String value : valueArray) {
                    this.bgScanDeviceTypeList.add(parseDeviceType(value));
                    Logger2.e(TAG, "bgScanDeviceTypeList add " + value);
                }
            }
        }
    }

    /**
     * Case-insensitive name-to-code mapping. Any name other than these four, including "PC",
     * returns 0.
     */
    public static int parseDeviceType(@NonNull String deviceType) {
        String upperDeviceType = deviceType.toUpperCase(Locale.ROOT);
        switch (upperDeviceType) {
            case "PHONE":
                return 1;
            case "TABLET":
                return 8;
            case "TV":
                return 2;
            case "VEHICLE":
                return 5;
        }
        return 0;
    }

    /**
     * Accepts 1 through 15 and returns 1<<(v-1); the v == 1 branch equals that shift. For example,
     * 8 gives 128, while 0 or 16 log and return 0.
     */
    public static int toDeviceTypeBit(int deviceTypeVal) {
        if (deviceTypeVal > 0 && deviceTypeVal <= 0x0F) {
            return (deviceTypeVal == 1) ? 1 : (1 << (deviceTypeVal - 1));
        }
        Logger2.d(TAG, "error deviceType Out of range");
        return 0;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the byte arrays element by element as signed decimal values.
        return "AppStaticConfig{" +
                "mPackageName='" + packageName + '\'' +
                ", mServiceName='" + serviceName + '\'' +
                ", mAppid=" + appId +
                ", mResidentAdv=" + residentAdv +
                ", mResidentBgScan=" + residentBgScan +
                ", mResidentBtInvite=" + residentBtInvite +
                ", mBgScanFilterSA=" + bgScanFilterSA +
                ", mAdvDeviceTypes=" + advDeviceTypes +
                ", mBgScanDeviceTypeList=" + bgScanDeviceTypeList +
                ", mMirrorVersion=" + Arrays.toString(mirrorVersion) +
                ", mAdvData=" + Arrays.toString(advData) +
                '}';
    }
}
