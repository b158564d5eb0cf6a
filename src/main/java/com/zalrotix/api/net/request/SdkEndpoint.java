/*
 * Single eagerly created HostVerifier that ApiRequest, CommandRequest and SendLogRequest set on
 * their HTTPS requests.
 */
package com.zalrotix.api.net.request;

import com.zalrotix.api.net.core.SdkDomains;
import com.zalrotix.api.internal.http.HostVerifier;

final class SdkEndpoint extends HostVerifier {
    private static final SdkEndpoint INSTANCE = new SdkEndpoint();

    private SdkEndpoint() {
        super("sdk.sdkvendor.example");
    }

    public static SdkEndpoint getInstance() {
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
