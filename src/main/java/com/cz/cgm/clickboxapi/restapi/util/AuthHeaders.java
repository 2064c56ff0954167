/*
 * Supplies a fixed HTTP Basic authorization value: the "Basic " scheme prefix joined to a constant
 * credential string.
 */
package com.cz.cgm.clickboxapi.restapi.util;

public class AuthHeaders {
    public static final String getAuthToken() {
        return "Basic " + "BASIC_AUTH_CREDENTIALS_PLACEHOLDER";
    }
}
