package com.zalrotix.api.__.match;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.internal.request.point.PointRequestBuilder;
import com.zalrotix.api.internal.http.Callbacks;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Compares the point pages the server names with the stored ones (pages match by id and
 * application id) and fetches pages from the CDN, one application's pages at a time.
 */
public final class PageMatcher {

    private PageMatcher() {
    }

    /**
     * @return the pages of pages that known lacks
     */
    public static List<PageInfo> findAdded(List<PageInfo> pages, List<PageInfo> known) {
        List<PageInfo> added = new ArrayList<>(pages);
        added.removeAll(known);
        return added;
    }

    /**
     * @return the pages of known that remain when those missing from pages are removed
     */
    public static List<PageInfo> findRemoved(List<PageInfo> known, List<PageInfo> pages) {
        List<PageInfo> kept = new ArrayList<>(known);
        kept.retainAll(pages);
        return kept;
    }

    /**
     * @return the pages of pages that known holds with another checksum
     */
    public static List<PageInfo> findUpdated(List<PageInfo> pages, List<PageInfo> known) {
        List<PageInfo> updated = new ArrayList<>();
        for (PageInfo page : pages) {
            int index = known.indexOf(page);
            if (index >= 0 && !known.get(index).getChecksum().equals(page.getChecksum())) {
                updated.add(page);
            }
        }
        return updated;
    }

    /**
     * Sorts the pages by application id, then id.
     */
    public static void sortPages(List<PageInfo> pages) {
        Collections.sort(pages, new Comparator<PageInfo>() {
            @Override
            public int compare(PageInfo a, PageInfo b) {
                return a.getAppId() != b.getAppId() ? Integer.compare(a.getAppId(), b.getAppId())
                        : a.getId().compareTo(b.getId());
            }
        });
    }

    /**
     * Takes the leading pages of one application out of the queue and returns the request for
     * their points, which reports each page's points or the first failure.
     */
    public static Request<Map<PageInfo, List<GeoPoint>>> nextRequest(List<PageInfo> queue) {
        final List<PageInfo> batch = new ArrayList<>();
        while (!queue.isEmpty() && (batch.isEmpty() || queue.get(0).getAppId() == batch.get(0).getAppId())) {
            batch.add(queue.remove(0));
        }
        return new Request<Map<PageInfo, List<GeoPoint>>>() {
            @Override
            public void execute(Callback<Map<PageInfo, List<GeoPoint>>> callback) {
                Map<PageInfo, List<GeoPoint>> result = new HashMap<>();
                for (PageInfo page : batch) {
                    List<GeoPoint> points = new ArrayList<>();
                    RequestError error = PointRequestBuilder.fetchPoints(page.getId(), PointType.WIFI, points);
                    if (error != null) {
                        Callbacks.fail(callback, error);
                        return;
                    }
                    result.put(page, points);
                }
                Callbacks.complete(callback, result);
            }
        };
    }
}
