/*
 * Classifies the running device from Build.PRODUCT and system properties. A static initializer
 * matches the lowercase product name against a list of substrings to set productId, and it reads
 * ro.mitv.region into regionCode, with an _hk name suffix overriding the region. The getters then
 * return those fields without recomputing them. getProductType and isTvProduct read
 * ro.build.characteristics and ro.boot.mi.panel_buildin on every call. From these they tell apart
 * boxes, TVs with and without a built-in panel, and projectors. MitvDevice uses these values to
 * pick platform ids and MAC sources.
 */
package mitv.system;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import java.util.Locale;

public final class MitvProduct {
    /**
     * Product ids are package-private ints. VFORVENDETTA takes 31 although it is declared between
     * 24 and 25, so the ids do not follow declaration order.
     */
    static final int PRODUCT_AUGUSTRUSH = 0;

    static final int PRODUCT_BRAVEHEART = 1;

    static final int PRODUCT_CASABLANCA = 2;

    static final int PRODUCT_DREDD = 3;

    static final int PRODUCT_ENTRAPMENT = 4;

    static final int PRODUCT_FORRESTGUMP = 5;

    static final int PRODUCT_HANCOCK = 6;

    static final int PRODUCT_GLADIATOR = 7;

    static final int PRODUCT_INCEPTION = 8;

    static final int PRODUCT_JURASSICPARK = 9;

    static final int PRODUCT_KUNGFUPANDA = 10;

    static final int PRODUCT_LEON = 11;

    static final int PRODUCT_MISSIONIMPOSSIBLE = 12;

    static final int PRODUCT_PULPFICTION = 13;

    static final int PRODUCT_NATIONALTREASURE = 14;

    static final int PRODUCT_QUEENCHRISTINA = 15;

    static final int PRODUCT_RAINMAN = 16;

    static final int PRODUCT_SEVENPOUNDS = 17;

    static final int PRODUCT_MATRIX = 18;

    static final int PRODUCT_ZODIAC = 19;

    static final int PRODUCT_ME2 = 20;

    static final int PRODUCT_MAGNOLIA = 21;

    static final int PRODUCT_PACIFICRIM = 22;

    static final int PRODUCT_TRANSFORMERS = 23;

    static final int PRODUCT_XMEN = 24;

    static final int PRODUCT_VFORVENDETTA = 31;

    static final int PRODUCT_BENNET = 25;

    static final int PRODUCT_DANGAL = 26;

    static final int PRODUCT_WATERLOOBRIDGE = 27;

    static final int PRODUCT_DOLPHIN_ZORRO = 28;

    static final int PRODUCT_CONAN = 29;

    static final int PRODUCT_BATMAN = 30;

    static final int PRODUCT_DORAEMON = 32;

    static final int PRODUCT_JOBS = 33;

    static final int PRODUCT_FRANKY = 34;

    static final int PRODUCT_GOBLIN = 35;

    static final int PRODUCT_KINGARTHUR = 36;


    static final int PRODUCT_ALITA_BATTLE_ANGEL = 37;

    static final int PRODUCT_ALITA_FURY_ROAD = 38;

    /**
     * Left in productId when Build.PRODUCT is null or matches no substring in the static
     * initializer.
     */
    static final int PRODUCT_INVALID = -1;

    /**
     * Region codes returned by parseRegion. HK and TW are also tested by MitvDevice's fallback
     * table.
     */
    static final int REGION_NONE = 0;

    static final int REGION_TW = 2;

    static final int REGION_HK = 1;

    static final int REGION_SG = 3;

    static final int REGION_MY = 4;

    static final int REGION_IN = 5;

    static final int REGION_PH = 6;

    static final int REGION_ID = 7;

    // PRODUCT_TYPE
    private static final int MITV_TV = 1;          // TV panel
    private static final int MITV_BOX = 2;         // BOX without panel
    private static final int MITV_KEYBOARD = 3;    // TV without built-in panel
    private static final int MITV_PROJECTION = 4;  // Projection TV

    /**
     * Set once by the static initializer. It is public and not final, so other code can overwrite
     * it.
     */
    public static int productId = PRODUCT_INVALID;

    /**
     * Set by parseRegion in the static initializer and overridden to REGION_HK for _hk product
     * names.
     */
    public static int regionCode = REGION_NONE;

    /**
     * To return product type
     *
     */
    public static int getProductType() {
        // Non-TV builds, including those whose characteristics mark a set-top box, are reported as
        // MITV_BOX without further checks.
        int productType = MITV_BOX;

        if (isTvBuild()) {
            // Set to PRODUCT_TYPE_TV first
            productType = MITV_TV;

            // Confirm Product Type via Characteristics
            String charac = SystemProperties.get("ro.build.characteristics", "none");
            // An exact, case-sensitive Build.PRODUCT of gladiator counts as a TV even when the
            // characteristics mention a projector. Otherwise a projector match wins, then a
            // built-in panel flag of "true", and anything else is a TV without a built-in panel.
            if ("gladiator".equals(Build.PRODUCT)) {
                productType = MITV_TV;
            } else if (charac.indexOf("projector") > -1) {
                productType = MITV_PROJECTION;
            } else if ("true".equals(SystemProperties.get("ro.boot.mi.panel_buildin", "false"))) {
                productType = MITV_TV;
            } else {
                productType = MITV_KEYBOARD;
            }
        }
        return productType;
    }

    /**
     * To return product ID (directly from Build.PRODUCT)
     *
     */
    public static int getProductId() {
        // Returns the value fixed by the static initializer rather than reading Build.PRODUCT
        // again.
        return productId;
    }

    /**
     * To return normalized product ID
     * Normalize PRODUCT_MISSIONIMPOSSIBLE,PRODUCT_PULPFICTION to PRODUCT_INCEPTION
     *
     */
    public static int getNormalizedProductId() {
        // Example: MISSIONIMPOSSIBLE (12) and PULPFICTION (13) both return 8, the value of
        // PRODUCT_INCEPTION. Every other id, including -1, passes through unchanged.
        return (productId == PRODUCT_MISSIONIMPOSSIBLE || productId == PRODUCT_PULPFICTION) ? 8 : productId;
    }

    /**
     * To return region code (regionCode should be one of REGION_XXX)
     *
     */
    public static int getRegionCode() {
        return regionCode;
    }

    /**
     * To return TV or not
     *
     */
    public static boolean isTvProduct() {
        // Only MITV_BOX gives false, and the type is recomputed from properties on each call.
        int productCategory = getProductType();
        Log.d("MitvSystem", "isTvProduct productCategory " + productCategory);
        return (productCategory == MITV_TV
                || productCategory == MITV_KEYBOARD
                || productCategory == MITV_PROJECTION) ? true : false;
    }

    /**
     * Whether the build characteristics mark a TV that is not a set-top box
     *
     */
    public static boolean isTvBuild() {
        String charac = SystemProperties.get("ro.build.characteristics", "none");
        // Example: characteristics "tv" give true, while "tv,stb" or "tv,mbx" give false. An unset
        // property reads as "none", which contains none of these and so gives false.
        boolean isBox = charac.indexOf("stb") > -1 || charac.indexOf("mbx") > -1;
        return charac.indexOf("tv") > -1 && !isBox;
    }


    /**
     * get product, initial id and regionCode
     *
     */
    static {
        // The do-while(false) lets a null Build.PRODUCT break out early. productId then stays at
        // PRODUCT_INVALID and regionCode at REGION_NONE, because parseRegion is skipped.
        do {
            String product = Build.PRODUCT;
            if (product == null) {
                break;
            }

            product = product.toLowerCase(Locale.getDefault());
            // The region is parsed before matching so that the _hk branches below can override it.
            regionCode = parseRegion();
            // Matching uses contains in a fixed order, and the first hit wins, so longer names
            // must come before their substrings. For example, dredd_hk comes before dredd, and
            // vforvendettas before vforvendetta, which maps to BENNET.
            if (product.contains("augustrush")) {
                productId = PRODUCT_AUGUSTRUSH;
            } else if (product.contains("braveheart")) {
                productId = PRODUCT_BRAVEHEART;
            } else if (product.contains("casablanca")) {
                productId = PRODUCT_CASABLANCA;
            } else if (product.contains("dredd_hk")) {
                productId = PRODUCT_DREDD;
                regionCode = REGION_HK;
            } else if (product.contains("dredd")) {
                productId = PRODUCT_DREDD;
            } else if (product.contains("entrapment_hk")) {
                productId = PRODUCT_ENTRAPMENT;
                regionCode = REGION_HK;
            } else if (product.contains("entrapment")) {
                productId = PRODUCT_ENTRAPMENT;
            } else if (product.contains("forrestgump_hk")) {
                productId = PRODUCT_FORRESTGUMP;
                regionCode = REGION_HK;
            } else if (product.contains("forrestgump")) {
                productId = PRODUCT_FORRESTGUMP;
            } else if (product.contains("headon") || product.contains("hancock")) {
                productId = PRODUCT_HANCOCK;
            } else if (product.contains("gladiator_hk")) {
                productId = PRODUCT_GLADIATOR;
                regionCode = REGION_HK;
            } else if (product.contains("gladiator")) {
                productId = PRODUCT_GLADIATOR;
            } else if (product.contains("inception")) {
                productId = PRODUCT_INCEPTION;
            } else if (product.contains("jurassicpark")) {
                productId = PRODUCT_JURASSICPARK;
            } else if (product.contains("kungfupanda")) {
                productId = PRODUCT_KUNGFUPANDA;
            } else if (product.contains("leon")) {
                productId = PRODUCT_LEON;
            } else if (product.contains("missionimpossible")) {
                productId = PRODUCT_MISSIONIMPOSSIBLE;
            } else if (product.contains("pulpfiction")) {
                productId = PRODUCT_PULPFICTION;
            } else if (product.contains("nationaltreasure")) {
                productId = PRODUCT_NATIONALTREASURE;
            } else if (product.contains("queenchristina")) {
                productId = PRODUCT_QUEENCHRISTINA;
            } else if (product.contains("rainman")) {
                productId = PRODUCT_RAINMAN;
            } else if (product.contains("sevenpounds")) {
                productId = PRODUCT_SEVENPOUNDS;
            } else if (product.contains("matrix")) {
                productId = PRODUCT_MATRIX;
            } else if (product.contains("zodiac")) {
                productId = PRODUCT_ZODIAC;
            } else if (product.contains("me2")) {
                productId = PRODUCT_ME2;
            } else if (product.contains("magnolia")) {
                productId = PRODUCT_MAGNOLIA;
            } else if (product.contains("pacificrim")) {
                productId = PRODUCT_PACIFICRIM;
            } else if (product.contains("transformers")) {
                productId = PRODUCT_TRANSFORMERS;
            } else if (product.contains("xmen")) {
                productId = PRODUCT_XMEN;
            } else if (product.contains("vforvendettas")) {
                productId = PRODUCT_VFORVENDETTA;
            } else if (product.contains("bennet") || product.contains("vforvendetta")) {
                productId = PRODUCT_BENNET;
            } else if (product.contains("dangal")) {
                productId = PRODUCT_DANGAL;
            } else if (product.contains("waterloobridge")) {
                productId = PRODUCT_WATERLOOBRIDGE;
            } else if (product.contains("dolphin-zorro")) {
                productId = PRODUCT_DOLPHIN_ZORRO;
            } else if (product.contains("conan")) {
                productId = PRODUCT_CONAN;
            } else if (product.contains("batman")) {
                productId = PRODUCT_BATMAN;
            } else if (product.contains("doraemon")) {
                productId = PRODUCT_DORAEMON;
            } else if (product.contains("jobs")) {
                productId = PRODUCT_JOBS;
            } else if (product.contains("franky")) {
                productId = PRODUCT_FRANKY;
            } else if (product.contains("goblin")) {
                productId = PRODUCT_GOBLIN;
            } else if (product.contains("kingarthur")) {
                productId = PRODUCT_KINGARTHUR;
            } else if (product.contains("alita")) {
                productId = PRODUCT_ALITA_BATTLE_ANGEL;
            } else if (product.contains("furyroad")) {
                productId = PRODUCT_ALITA_FURY_ROAD;
            }
        } while (false);
    }

    /**
     * @return the regionCode
     */
    public static int parseRegion() {
        // Maps ro.mitv.region, lowercased in the default locale, to a REGION_ code by exact match.
        // An unset value reads as empty, and any unlisted value such as "ina" yields REGION_NONE.
        int regionCode = REGION_NONE;

        String region = SystemProperties.get("ro.mitv.region");
        if (region != null) {
            region = region.toLowerCase();
            if (region.equals("tw")) {
                regionCode = REGION_TW;
            } else if (region.equals("hk")) {
                regionCode = REGION_HK;
            } else if (region.equals("sg")) {
                regionCode = REGION_SG;
            } else if (region.equals("my")) {
                regionCode = REGION_MY;
            } else if (region.equals("in")) {
                regionCode = REGION_IN;
            } else if (region.equals("ph")) {
                regionCode = REGION_PH;
            } else if (region.equals("id")) {
                regionCode = REGION_ID;
            }
        }
        return regionCode;
    }

}
