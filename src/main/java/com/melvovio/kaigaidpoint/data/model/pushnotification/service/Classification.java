package com.melvovio.kaigaidpoint.data.model.pushnotification.service;

/**
 * The kind of content a service-detail push points at, as its "classification" data value names it:
 * the Firestore collection that holds the document named by "id".
 */
public enum Classification {
    TOP("tops"),
    SERVICE("services"),
    VIDEO("videos"),
    BANNER("banners"),
    NEWS("news");

    private final String id;

    Classification(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
