/*
 * Singleton host verifier for the sdk host. A non-null hostname is trusted only on an exact match
 * with an entry of SdkConstants.trustedHosts, a different list from the ApiConstants.trustedHosts
 * that the push and CDN verifiers use.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.internal.config.SdkConstants;
import com.zalrotix.api.internal.http.HostVerifier;

final class SdkHostVerifier extends HostVerifier {

    private static final SdkHostVerifier instance = new SdkHostVerifier();

    private SdkHostVerifier() {
        super("sdk.sampleservice.example");
    }

    public static SdkHostVerifier getInstance() {
        return instance;
    }

    @Override
    protected boolean isTrustedHost(final String hostname) {
        if (hostname != null) {
            for (String host : SdkConstants.trustedHosts) {
                if (hostname.equals(host)) {
                    return true;
                }
            }
        }
        return false;
    }
}
