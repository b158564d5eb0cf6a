package com.zalrotix.api.internal.data;

/**
 * A mesh whose points still await their push (DbSession table MeshHistory).
 */
public class MeshHistory {
    public long meshId;
}
