/*
 * Holds the fixed scheme, hosts, API path and SDK version label, plus the host list that the push
 * and CDN host verifiers in this package compare against.
 */
package com.zalrotix.api.pushlib.core.request2;

final class ApiConstants {

    static public final String scheme = "https";

    static public final String pushHost = "push.sampleservice.example";

    static public final String pushCdnHost = "push-cdn.sampleservice.example";

    static public final String apiPath = "api/v1";

    static public final String sdkVersion = "Android_1.1.0";

    public static final String[] trustedHosts = new String[]{"*.sampleservice.example", "push-cdn.sampleservice.example", "push.sampleservice.example"};
}
