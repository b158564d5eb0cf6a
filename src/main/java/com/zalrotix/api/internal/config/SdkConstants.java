package com.zalrotix.api.internal.config;

/**
 * Hosts trusted for the push data requests sent to the sdk host; SdkHostVerifier accepts a host
 * only when it equals one of these entries.
 */
public final class SdkConstants {

    public static final String[] trustedHosts = new String[]{"*.sampleservice.example", "sdk.sampleservice.example"};

    private SdkConstants() {
    }
}
