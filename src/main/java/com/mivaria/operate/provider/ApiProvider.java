package com.mivaria.operate.provider;

import com.mivaria.operate.main.initialize.Initializer;
import com.mivaria.operate.support.persist.PublicSetting;

/**
 * Where the SDK's requests go: the domain in {@code sdk_api_domain}, or the SDK's own.
 */
public class ApiProvider {

    public static final String DEFAULT_DOMAIN = "https://sdk.sample.example";

    private static String domain = DEFAULT_DOMAIN;

    public static void initialize() {
        domain = PublicSetting.get(Initializer.API_DOMAIN_KEY, DEFAULT_DOMAIN);
    }

    /** The SDK's API. */
    public static String api(String path) {
        return domain + "/api/" + path;
    }

    /** The base of the game tools' API. */
    public static String apiStk() {
        return domain + "/stk/";
    }
}
