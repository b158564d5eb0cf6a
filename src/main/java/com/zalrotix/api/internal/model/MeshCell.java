package com.zalrotix.api.internal.model;

/**
 * One mesh cell the server names for a geohash: the cell's geohash, the URL and MD5 of its point
 * file on the CDN, and the application id.
 */
public class MeshCell {

    private final String geohash;
    private final String url;
    private final String md5;
    private final int appId;

    /**
     * @param resultGeohash  the cell's geohash
     * @param requestGeohash the geohash that was asked for (the cell's one or a longer one)
     */
    public MeshCell(String resultGeohash, String requestGeohash, String url, String md5, int appId) {
        this.geohash = resultGeohash;
        this.url = url;
        this.md5 = md5;
        this.appId = appId;
    }

    public String getGeohash() {
        return geohash;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getAppId() {
        return appId;
    }
}
