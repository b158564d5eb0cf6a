/*
 * Singleton host verifier for the CDN host. A host is trusted only when it exactly equals one of
 * the ApiConstants.trustedHosts entries; null is never trusted.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.internal.http.HostVerifier;

final class CdnHostVerifier extends HostVerifier {

    private static final CdnHostVerifier instance = new CdnHostVerifier();

    private CdnHostVerifier() {
        super("push-cdn.sampleservice.example");
    }

    public static CdnHostVerifier getInstance() {
        return instance;
    }

    @Override
    protected boolean isTrustedHost(final String host) {
        if (host != null) {
            for (String trustedHost : ApiConstants.trustedHosts) {
                if (host.equals(trustedHost)) {
                    return true;
                }
            }
        }
        return false;
    }
}
