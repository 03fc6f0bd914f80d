package app.network;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** A cookie jar that keeps its cookies in a java.net CookieHandler (such as a CookieManager). */
public class CookieHandlerJar implements CookieJar {
    private final CookieHandler cookieHandler;

    public CookieHandlerJar(CookieHandler cookieHandler) {
        this.cookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> headers = new ArrayList<>();
        for (Cookie cookie : cookies) {
            headers.add(cookie.toString());
        }
        try {
            cookieHandler.put(url.uri(), Collections.singletonMap("Set-Cookie", headers));
        } catch (IOException e) {
            // Cookies that cannot be stored are dropped.
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        Map<String, List<String>> headers;
        try {
            headers = cookieHandler.get(url.uri(), Collections.emptyMap());
        } catch (IOException e) {
            return cookies;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (!"Cookie".equalsIgnoreCase(entry.getKey()) && !"Cookie2".equalsIgnoreCase(entry.getKey())) {
                continue;
            }
            for (String header : entry.getValue()) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    String name = (eq < 0 ? pair : pair.substring(0, eq)).trim();
                    String value = eq < 0 ? "" : pair.substring(eq + 1).trim();
                    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    if (!name.isEmpty()) {
                        cookies.add(new Cookie.Builder().name(name).value(value).domain(url.host()).build());
                    }
                }
            }
        }
        return cookies;
    }
}
