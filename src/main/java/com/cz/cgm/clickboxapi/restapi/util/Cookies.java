package com.cz.cgm.clickboxapi.restapi.util;

import java.net.HttpCookie;
import java.util.List;
import java.util.Objects;

public class Cookies {

    /**
     * Returns the value of the named cookie from the Set-Cookie headers, or null when it is absent
     */
    public static String getCookieValue(List<String> setCookieHeaders, String name) {
        if (Objects.isNull(setCookieHeaders)) {
            return null;
        }
        return setCookieHeaders.stream()
                .flatMap(header -> HttpCookie.parse(header).stream())
                .filter(cookie -> cookie.getName().equals(name))
                .map(HttpCookie::getValue)
                .findFirst()
                .orElse(null);
    }
}
