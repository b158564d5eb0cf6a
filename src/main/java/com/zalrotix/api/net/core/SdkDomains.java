package com.zalrotix.api.net.core;

/**
 * Hosts of the SDK API and its CDN; SdkEndpoint and CdnEndpoint accept a host only when it equals
 * one of these entries.
 */
public final class SdkDomains {

    public static final String[] HOSTS = {
            "sdk.sdkvendor.example",
            "sdk-cdn.sdkvendor.example",
            "*.sdkvendor.example" // wildcard host
    };

    private SdkDomains() {
    }
}
