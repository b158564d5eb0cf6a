package com.zalrotix.api.internal.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host check of the SDK's https requests: a host passes only when the subclass trusts it and its
 * certificate is valid for it. {@link HttpRequest} also refuses an untrusted host before it
 * connects.
 */
public abstract class HostVerifier implements HostnameVerifier {

    /**
     * The host this verifier is made for.
     */
    private final String host;

    protected HostVerifier(String host) {
        this.host = host;
    }

    protected abstract boolean isTrustedHost(String host);

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return isTrustedHost(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
