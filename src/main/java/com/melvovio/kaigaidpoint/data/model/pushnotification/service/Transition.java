package com.melvovio.kaigaidpoint.data.model.pushnotification.service;

/**
 * Where a service push leads, as its "transition" data value names it: a web page ("url") or the
 * detail screen of a content item ("classification" and "id").
 */
public enum Transition {
    WEB_VIEW("webview"),
    SERVICE_DETAIL("service_detail");

    private final String id;

    Transition(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
