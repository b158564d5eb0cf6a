package com.melvovio.kaigaidpoint.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: answers the GET requests of HttpURLConnection for a path with a given body,
 * the way the JVM answers from its response cache (ResponseCache.setDefault). Paths without an
 * answer go to the network.
 */
class ServerFeed extends ResponseCache {
    private final Map<String, String> answers = new HashMap<>();
    private volatile String lastUrl;

    void answer(String path, String json) {
        answers.put(path, json);
    }

    String lastUrl() {
        return lastUrl;
    }

    @Override
    public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
        final String json = answers.get(uri.getPath());
        if (json == null || !"GET".equals(method)) {
            return null;
        }
        lastUrl = uri.toString();
        return new SecureCacheResponse() {
            @Override
            public Map<String, List<String>> getHeaders() {
                Map<String, List<String>> h = new HashMap<>();
                h.put(null, Collections.singletonList("HTTP/1.1 200 OK"));
                                return h;
            }

            @Override
            public InputStream getBody() {
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }

            @Override
            public String getCipherSuite() {
                return "TLS_AES_128_GCM_SHA256";
            }

            @Override
            public List<Certificate> getLocalCertificateChain() {
                return null;
            }

            @Override
            public List<Certificate> getServerCertificateChain() {
                return Collections.emptyList();
            }

            @Override
            public Principal getPeerPrincipal() {
                return null;
            }

            @Override
            public Principal getLocalPrincipal() {
                return null;
            }
        };
    }

    @Override
    public CacheRequest put(URI uri, URLConnection conn) {
        return null;
    }
}
