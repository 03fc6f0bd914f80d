package server;

import android.content.Context;

import com.xiaomi.smarthome.frame.server_compact.ServerBean;

import java.util.Arrays;
import java.util.Locale;

/**
 * Picks the cloud server for the device's country (the smart-home SDK's server picker, which is
 * not served). machineCode names the server region: cn, i2 (India), ru, us, de (Europe), sg (the
 * rest).
 */
public final class ServerBeanProvider {
    private static final String[] EUROPE = {"AT", "BE", "BG", "CH", "CY", "CZ", "DE", "DK", "EE", "ES",
            "FI", "FR", "GB", "GR", "HR", "HU", "IE", "IS", "IT", "LT", "LU", "LV", "MT", "NL", "NO",
            "PL", "PT", "RO", "SE", "SI", "SK"};

    public static ServerBean getServerBean(Context context) {
        if (context == null) {
            return null;
        }
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String country = locale.getCountry().toUpperCase(Locale.ROOT);
        if (country.isEmpty()) {
            return null;
        }
        ServerBean bean = new ServerBean();
        bean.country = locale.getDisplayCountry(Locale.ENGLISH);
        bean.countryCode = country;
        switch (country) {
            case "CN": bean.machineCode = "cn"; break;
            case "IN": bean.machineCode = "i2"; break;
            case "RU": bean.machineCode = "ru"; break;
            case "US": bean.machineCode = "us"; break;
            default: bean.machineCode = Arrays.asList(EUROPE).contains(country) ? "de" : "sg";
        }
        return bean;
    }
}
