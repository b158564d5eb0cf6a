/*
 * Single eagerly created HostVerifier that RawFetcher uses for HTTPS downloads when no fallback
 * verifier has been set.
 */
package com.zalrotix.api.net.request;

import com.zalrotix.api.net.core.SdkDomains;
import com.zalrotix.api.internal.http.HostVerifier;

final class CdnEndpoint extends HostVerifier {
    private static final CdnEndpoint INSTANCE = new CdnEndpoint();

    private CdnEndpoint() {
        super("sdk-cdn.sdkvendor.example");
    }

    public static CdnEndpoint getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean isTrustedHost(String hostname) {
        if(hostname != null) {
            for(String host: SdkDomains.HOSTS) {
                if (hostname.equals(host)) return true;
            }
        }
        return false;
    }
}
