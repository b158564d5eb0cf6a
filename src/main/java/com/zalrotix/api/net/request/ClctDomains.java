/*
 * Holds the HTTPS scheme, the host LogUploader posts logs to, and the HOSTS list that ClctEndpoint
 * compares hostnames against.
 */
package com.zalrotix.api.net.request;

/**
 * Domains of Clct Infrastructure
 */
final class ClctDomains {

    static final String SCHEME_HTTPS = "https";
    static final String CLCT_HOST = "clct.sdkvendor.example";

    static final String[] HOSTS = {
            CLCT_HOST,
            "*.sdkvendor.example" // wildcard host
    };
}
