package com.zalrotix.api.internal.model;

import com.zalrotix.api.group.PointType;

import java.util.Objects;

/**
 * A page of points on the CDN: its id (the page's URL), size, checksum (MD5), point type and
 * application id. Pages are equal when id and application id are, whatever their checksum.
 */
public class PageInfo {

    private final String id;
    private final int size;
    private final String checksum;
    private final PointType type;
    private final int appId;

    public PageInfo(String id, int size, String checksum, PointType type, int appId) {
        this.id = id;
        this.size = size;
        this.checksum = checksum;
        this.type = type;
        this.appId = appId;
    }

    public PageInfo(String id, int size, String checksum, PointType type) {
        this(id, size, checksum, type, 0);
    }

    public String getId() {
        return id;
    }

    public int getSize() {
        return size;
    }

    public String getChecksum() {
        return checksum;
    }

    public PointType getType() {
        return type;
    }

    public int getAppId() {
        return appId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PageInfo)) {
            return false;
        }
        PageInfo other = (PageInfo) o;
        return appId == other.appId && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, appId);
    }
}
