/*
 * Derives a numeric platform id and a device MAC address from Android global settings, system
 * properties and sysfs files, and caches each in a static field. getPlatformId tries the cached
 * value first, then the mi_platform_id global setting, then a product-specific table. That table
 * is keyed on MitvProduct's product id plus panel size, customer, model and boot properties, and
 * an older fallback table comes last. getDeviceMac tries its cached value and then the
 * mi_device_mac setting. After that it reads property or network-interface sources chosen by
 * product and platform id, calling getPlatformId along the way. No locking guards either cache.
 */
package mitv.system;

import android.app.AppGlobals;
import android.content.ContentResolver;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public final class MitvDevice {
    /**
     * Cached result of getPlatformId. Any value above zero counts as resolved and is returned at
     * once, while zero or below makes the next call recompute it. setPlatformIdFromProperty also
     * writes here.
     */
    public static int platformId = -1;

    /**
     * Cached trimmed, lowercase MAC from getDeviceMac. It is written only when a non-empty MAC is
     * found, so a lookup that found nothing is retried on every call.
     */
    public static volatile String macAddress;

    /**
     * Returns the platform id, or a value of zero or below when no stage yields one. Stages run in
     * order, and each stops as soon as platformId is positive: cache, global setting, product
     * table, fallback table.
     */
    public static int getPlatformId() {
        Log.d("mitv.os.MitvSystem_v2", "getPlatform");
        if (platformId > 0) {
            Log.d("mitv.os.MitvSystem_v2", "getPlatform return " + platformId);
            return platformId;
        }

        //try to get the platformid from the global setting
        platformId = Settings.Global.getInt(AppGlobals.getInitialApplication().getContentResolver(), "mi_platform_id", -1);
        // The setting read above has already replaced the cached field. An absent setting
        // therefore leaves -1 here, and the tables below must assign a positive value for the
        // result to stick.
        if(platformId > 0){
            Log.d("mitv.os.MitvSystem_v2", "getPlatform mi_platform_id " + platformId);
            return platformId;
        }

        int product = MitvProduct.getProductId();
        Log.d("mitv.os.MitvSystem_v2", "product is " + product);

        // A missing panel size reads as 0, which matches none of the size checks below, so
        // size-keyed branches then leave platformId unchanged.
        int panelSize = SystemProperties.getInt("ro.boot.mi.panel_size", 0);

        // SystemProperties.get returns an empty string for unset properties, so the
        // equalsIgnoreCase calls on cust and model below never see null.
        String cust = SystemProperties.get("ro.mitv.product.customer");
        String model = SystemProperties.get("ro.product.model");

        // First table. Each branch may set platformId or leave it non-positive, and any product
        // left unset continues to the fallback table after the positive check.
        if (product == MitvProduct.PRODUCT_PACIFICRIM) {
            platformId = 803;
        } else if (product == MitvProduct.PRODUCT_MATRIX) {
            if (cust.equalsIgnoreCase("pptv")) {
                if (panelSize == 32) {
                    platformId = 621;
                } else if (panelSize == 43) {
                    platformId = 622;
                } else if (panelSize == 55) {
                    platformId = 623;
                }
            } else if(model.equalsIgnoreCase("MiTV4C")){
                if (panelSize ==43){
                    platformId = 626;
                } else if(panelSize == 55){
                    platformId = 627;
                }
            }
            else{
                if (panelSize == 32) {
                    platformId = 620;
                } else {
                    // Matrix sets that are neither the pptv customer nor MiTV4C, and are not 32
                    // inch, take the id from ro.mitv.product.platformid. If that is unset or not
                    // numeric, platformId stays as it was.
                    setPlatformIdFromProperty() ;
                }
            }
        }else if (product == MitvProduct.PRODUCT_BENNET) {
            if (panelSize == 32) {
                // Example: a 32 inch Bennet with ro.boot.hardware_version "1" gets 644, and any
                // other version gets 633. Other sizes leave the id unset.
                if ("1".equalsIgnoreCase(SystemProperties.get("ro.boot.hardware_version"))) {
                    platformId = 644;
                } else {
                    platformId = 633;
                }
            }
        }else if (product == MitvProduct.PRODUCT_PULPFICTION) {
            if (panelSize == 75){
                platformId = 637;
            }else{
                // Pulpfiction not at 75 inch uses the platformid property. If that yields nothing,
                // the fallback table later assigns 614.
                setPlatformIdFromProperty();
            }

        } else if (product == MitvProduct.PRODUCT_MAGNOLIA) {
            if (panelSize == 32) {
                platformId = 801;
            } else {
                platformId = 802;
            }
        } else if (product == MitvProduct.PRODUCT_DANGAL) {
            // Compares the raw ro.mitv.region value with "ina", independent of the regionCode that
            // MitvProduct parses.
            if( SystemProperties.get("ro.mitv.region").equalsIgnoreCase("ina")){
                if (panelSize == 32){
                    platformId = 804;
                }else if (panelSize == 43){
                    platformId = 806;
                }else if (panelSize == 55){
                    platformId = 810;
                }
            }else{
                if (panelSize == 32){
                    platformId = 805;
                }else if (panelSize == 43) {
                    platformId = 807;
                }else if (panelSize == 49) {
                    platformId = 808;
                } else if (panelSize == 55) {
                    platformId = 809;
                }

            }

        }else if (product == MitvProduct.PRODUCT_WATERLOOBRIDGE) {
            platformId = 646;
        }else if (product == MitvProduct.PRODUCT_DOLPHIN_ZORRO) {
            platformId = 214;
        }else if (product == MitvProduct.PRODUCT_CONAN) {
            platformId = 653;
        }else if (product == MitvProduct.PRODUCT_BATMAN) {
            platformId = 652;
        }else if (product == MitvProduct.PRODUCT_VFORVENDETTA) {
            platformId = 649;
        }else if (product == MitvProduct.PRODUCT_JOBS || product == MitvProduct.PRODUCT_KINGARTHUR || product == MitvProduct.PRODUCT_ALITA_BATTLE_ANGEL || product == MitvProduct.PRODUCT_ALITA_FURY_ROAD) {
            // These four products read ro.boot.platform_id directly. A missing or non-numeric
            // value gives -1, and the fallback table has no entry for them, so the method then
            // returns -1.
            platformId = getPlatformIdFromBootProp();
        }else if (product == MitvProduct.PRODUCT_FRANKY) {
            platformId = 726;
        }else if (product == MitvProduct.PRODUCT_GOBLIN) {
            platformId = 738;
        }else if (product == MitvProduct.PRODUCT_TRANSFORMERS){
            // A Transformers device with any model other than these two leaves the id unset.
            if(model.equalsIgnoreCase("MiBOX4C")) {
                platformId = 212;
            } else if(model.equalsIgnoreCase("MiBOX4")) {
                platformId = 213;
            }
        } else if(product == MitvProduct.PRODUCT_XMEN) {
            // Xmen first honours an exact ro.boot.platform_id from a fixed set and otherwise goes
            // by panel size. Example: no matching pid, 43 inch, a customer other than pptv and
            // panel resolution 3840x2160 gives 640; the same device without that resolution gives
            // 635.
            String pid = SystemProperties.get("ro.boot.platform_id");
            if ("647".equalsIgnoreCase(pid)) {
                platformId = 647;
            } else if ("650".equalsIgnoreCase(pid)) {
                platformId = 650;
            } else if ("651".equalsIgnoreCase(pid)) {
                platformId = 651;
            } else if ("654".equalsIgnoreCase(pid)) {
                platformId = 654;
            } else if ("655".equalsIgnoreCase(pid)) {
                platformId = 655;
            } else if ("656".equalsIgnoreCase(pid)) {
                platformId = 656;
            } else if (panelSize == 50) {
                if("641".equalsIgnoreCase(pid)){
                    platformId = 641;
                }else{
                    platformId = 630;
                }
            } else if (panelSize == 49) {
                platformId = 631;
            } else if (panelSize == 55) {
                if("642".equalsIgnoreCase(pid)){
                    platformId = 642;
                } else if("1".equalsIgnoreCase(SystemProperties.get("ro.boot.curved"))){
                    platformId = 639;
                } else {
                    platformId = 632;
                }
            } else if (panelSize == 32) {
                if (cust.equalsIgnoreCase("pptv")) {
                    platformId = 643;
                } else {
                    platformId = 634;
                }
            } else if (panelSize == 43) {
                if("648".equalsIgnoreCase(pid)){
                    platformId = 648;
                }else if (cust.equalsIgnoreCase("pptv")) {
                    platformId = 645;
                }else if ("3840x2160".equalsIgnoreCase(SystemProperties.get("ro.boot.mi.panel_resolution"))) {
                    platformId = 640;
                } else{
                    platformId = 635;
                }
            } else if (panelSize == 65) {
                platformId = 636;
            } else if (panelSize == 40) {
                platformId = 638;
            }
        } else {
            // Any product not listed above, including PRODUCT_INVALID, relies on the platformid
            // property.
            setPlatformIdFromProperty();
        }

        // A positive id from the first table or from the property returns here; otherwise the
        // fallback table below is consulted.
        if (platformId > 0) {
            Log.d("mitv.os.MitvSystem_v2", "getPlatform android 6.0 " + platformId);
            return platformId;
        }

        // Fallback table for products the first table did not resolve. Products absent here keep
        // whatever non-positive value platformId holds.
        if (product == MitvProduct.PRODUCT_AUGUSTRUSH) {
            platformId = 204;
        } else if (product == MitvProduct.PRODUCT_BRAVEHEART) {
            platformId = 601;
        } else if (product == MitvProduct.PRODUCT_ENTRAPMENT) {
            // The region comes from MitvProduct's static initializer, where product names with an
            // _hk suffix force REGION_HK.
            if (MitvProduct.getRegionCode() == MitvProduct.REGION_HK) {
                platformId = 702;
            } else {
                platformId = 602;
            }
        } else if (product == MitvProduct.PRODUCT_CASABLANCA) {
            platformId = 205;

        } else if (product == MitvProduct.PRODUCT_DREDD) {
            int region = MitvProduct.getRegionCode();
            if (region == MitvProduct.REGION_HK) {
                platformId = 506;
            }else if (region == MitvProduct.REGION_TW) {
                platformId = 508;
            }else{
                String efuse = Build.PRODUCT;
                // Dredd outside HK and TW gets 208 when Build.PRODUCT contains gitv, and 206
                // otherwise.
                if (efuse != null && efuse.contains("gitv")){
                    platformId = 208;
                } else {
                    platformId = 206;
                }
            }
        } else if (product == MitvProduct.PRODUCT_FORRESTGUMP) {
            if (MitvProduct.getRegionCode() == MitvProduct.REGION_HK) {
                platformId = 507;
            } else {
                platformId = 207;
            }
        } else if (product == MitvProduct.PRODUCT_HANCOCK) {
            // Unlike the int read above, the panel size is compared here as the string "48",
            // before ro.boot.chiptype is checked.
            if("48".equals(SystemProperties.get("ro.boot.mi.panel_size"))){
                platformId = 612;
            } else if ("1".equals(SystemProperties.get("ro.boot.chiptype"))){
                platformId = 609;
            }else {
                platformId = 603;
            }
        } else if (product == MitvProduct.PRODUCT_GLADIATOR) {
            if (MitvProduct.getRegionCode() == MitvProduct.REGION_HK) {
                platformId = 704;
            } else {
                String buildModel = Build.MODEL;
                // Example: a non-HK Gladiator whose Build.MODEL contains "48" gets 605, otherwise
                // 604.
                if (buildModel != null && buildModel.contains("48")) {
                    platformId = 605;
                } else {
                    platformId = 604;
                }
            }
        } else if (product == MitvProduct.PRODUCT_INCEPTION) {

            String xiaomipanel = SystemProperties.get("ro.boot.xiaomipanel");
            // Only the exact string "true" enables the panel-type mapping. Unknown types on that
            // path still map to 606.
            if (xiaomipanel != null && xiaomipanel.equals("true")) {
                String type = SystemProperties.get("ro.panel.type");
                Log.d("mitv.os.MitvSystem_v2", "ro.panel.type " + type);
                if ("15".equals(type) || "16".equals(type)) {
                    platformId = 606;
                } else if("17".equals(type)) {
                    platformId = 608;
                } else if("18".equals(type)) {
                    platformId = 610;
                } else if("19".equals(type)) {
                    platformId = 611;
                } else {
                    platformId = 606;
                }
            } else {
                platformId = 607;
            }

        } else if (product == MitvProduct.PRODUCT_JURASSICPARK) {
            platformId = 209;
        } else if (product == MitvProduct.PRODUCT_KUNGFUPANDA) {
            platformId = 210;
        } else if (product == MitvProduct.PRODUCT_LEON) {
            platformId = 209;

        } else if (product == MitvProduct.PRODUCT_MISSIONIMPOSSIBLE) {
            platformId = 613;
        } else if (product == MitvProduct.PRODUCT_PULPFICTION) {
            platformId = 614;
        } else if (product == MitvProduct.PRODUCT_NATIONALTREASURE) {
            platformId = 615;
        }


        // platformId may still be zero or negative here. The next call then retries every stage,
        // because the cache check at the top needs a positive value.
        Log.d("mitv.os.MitvSystem_v2", "getPlatform " + platformId);
        return platformId;
    }



    /**
     * Parses ro.mitv.product.platformid into the shared platformId field. An empty value or a
     * parse failure leaves the field untouched, so it keeps whatever value it held before.
     */
    public static void setPlatformIdFromProperty() {
        String platformIdStr = SystemProperties.get("ro.mitv.product.platformid");
        if (platformIdStr != null && (!platformIdStr.isEmpty())) {
            try {
                platformId =  Integer.valueOf(platformIdStr);
            } catch (Exception e){
            }
        }
    }

    /**
     * Unlike setPlatformIdFromProperty, this returns the parsed ro.boot.platform_id without
     * touching the static field. It returns -1 when the property is empty or not an integer.
     */
    public static int getPlatformIdFromBootProp() {
        int platformId = -1;
        String platformIdStr = SystemProperties.get("ro.boot.platform_id");
        if (platformIdStr != null && (!platformIdStr.isEmpty())) {
            try {
                platformId =  Integer.valueOf(platformIdStr);
            } catch (Exception e){
            }
        }
        return platformId;
    }

    /**
     * Returns the MAC in lowercase and trimmed. It returns null or empty when every source is
     * empty.
     */
    public static String getDeviceMac() {
        String mac = macAddress;
        // Only a missing or empty cache triggers the lookup; otherwise the cached value is
        // returned as it is.
        if (mac == null || mac.length() == 0) {
            //根据设备的类型，运行不同的code，最终得到的deviceMac是以小写的形式
            ContentResolver cr = AppGlobals.getInitialApplication().getContentResolver();
            mac = Settings.Global.getString(cr, "mi_device_mac");
            Log.d("mitv.os.MitvSystem_v2", "get mac from mi_device_mac " + mac);
            // Settings.Global.getString gives null when the key is absent, so this test covers
            // both unset and empty settings.
            if(mac == null || mac.length() == 0){
                Log.d("mitv.os.MitvSystem_v2", "getDeviceMac android.os.Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
                boolean isBlueToothMacFirst = false;
                // The flag is set for TV, keyboard or projection products except normalized ids
                // 19, 29 and 32. It is also set for normalized ids 0 and 2 whatever their type,
                // and it selects the ro.boot.mac-first order below.
                if(MitvProduct.isTvProduct() && MitvProduct.getNormalizedProductId() != 19
                        && MitvProduct.getNormalizedProductId() != 29 && MitvProduct.getNormalizedProductId() != 32 ) {
                    isBlueToothMacFirst = true;
                }
                if(MitvProduct.getNormalizedProductId() == 0 || MitvProduct.getNormalizedProductId() == 2 ) {
                    isBlueToothMacFirst = true;
                }
                int platformId = MitvDevice.getPlatformId();
                // Source choice in order: normalized id 20 reads persist.service.bdroid.bdaddr,
                // and platform 212 or 214 reads the wlan0 address file. All other devices follow
                // the flag.
                if(MitvProduct.getNormalizedProductId() == 20) {
                    mac = SystemProperties.get("persist.service.bdroid.bdaddr");
                }else if(platformId ==212 || platformId ==214 ){
                    mac = SysFileReader.readFirstLine("/sys/class/net/wlan0/address");
                }
                else{
                    if(isBlueToothMacFirst) {
                        // With the flag set, the order is ro.boot.mac, then the eth0 address file,
                        // then ro.boot.btmac. Each later source is tried only if the earlier one
                        // gave an empty value.
                        mac = SystemProperties.get("ro.boot.mac").toLowerCase();
                        if (TextUtils.isEmpty(mac)) {
                            mac = SysFileReader.readFirstLine("/sys/class/net/eth0/address");
                        }
                        if (TextUtils.isEmpty(mac)) {
                            mac = SystemProperties.get("ro.boot.btmac");
                            Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac because ethernet mac is null");
                        }
                    } else {
                        // Without the flag, the order is ro.boot.btmac, then the eth0 address
                        // file.
                        mac = SystemProperties.get("ro.boot.btmac");
                        Log.d("mitv.os.MitvSystem_v2", "use bluetooth mac");
                        if (TextUtils.isEmpty(mac)) {
                            mac = SysFileReader.readFirstLine("/sys/class/net/eth0/address");
                            Log.d("mitv.os.MitvSystem_v2", "use ethernet mac because bluetooth mac is null");
                        }
                    }
                }
            }
            // Trims and lowercases the value once and caches it, so later calls skip every source.
            if (mac != null && mac.length() > 0) {
                macAddress = mac = mac.trim().toLowerCase();
            }
        }
        Log.d("mitv.os.MitvSystem_v2", "getDeviceMac return " + mac);
        return mac;
    }

}
