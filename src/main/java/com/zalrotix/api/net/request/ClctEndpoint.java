/*
 * Single eagerly created HostVerifier that LogUploader installs for HTTPS uploads to
 * ClctDomains.CLCT_HOST.
 */
package com.zalrotix.api.net.request;

import com.zalrotix.api.internal.http.HostVerifier;

final class ClctEndpoint extends HostVerifier {
    private static final ClctEndpoint INSTANCE = new ClctEndpoint();

    private ClctEndpoint() {
        super(ClctDomains.CLCT_HOST);
    }

    public static ClctEndpoint getInstance() {
        return INSTANCE;
    }

    @Override
    protected boolean isTrustedHost(String hostname) {
        if(hostname != null) {
            for(String host: ClctDomains.HOSTS) {
                if (hostname.equals(host)) return true;
            }
        }
        return false;
    }
}
