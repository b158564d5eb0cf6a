// Stand-in for firebase-dynamic-links' PendingDynamicLinkData: the deep link that opened the app
// (see FirebaseDynamicLinks here).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
