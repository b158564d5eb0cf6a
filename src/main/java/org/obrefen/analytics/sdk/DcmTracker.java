package org.obrefen.analytics.sdk;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The site-analytics tracker that DcmAnalyticsApplication builds: the URL it reports to and the
 * authentication method it reports with.
 */
public class DcmTracker {

    /**
     * Whether trackers log their work; DcmAnalyticsApplication sets it before it builds the first one.
     */
    public static boolean dcmTrackLogFlg = false;

    private final URL trackerUrl;
    private String authMethod;

    /**
     * @throws MalformedURLException when the tracker URL is not a URL
     */
    public DcmTracker(String trackerUrl) throws MalformedURLException {
        this.trackerUrl = new URL(trackerUrl);
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }
}
