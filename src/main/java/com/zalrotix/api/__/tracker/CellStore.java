package com.zalrotix.api.__.tracker;

import java.util.Set;

/**
 * The cell ids seen at the last check.
 */
public interface CellStore {
    Set<String> getCells();

    void setCells(Set<String> cells);
}
