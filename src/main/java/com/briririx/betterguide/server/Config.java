/*
 * Reads the base URL from a system property on every call, falling back to a fixed address.
 */
package com.briririx.betterguide.server;

public class Config {
    private static String baseUrl = "";

    public static String getBaseUrl() {
        initBaseUrl();
        return baseUrl;
    }

    private static void initBaseUrl() {
        baseUrl = System.getProperty("betterguide.baseUrl", "http://203.0.113.10/");
    }
}
