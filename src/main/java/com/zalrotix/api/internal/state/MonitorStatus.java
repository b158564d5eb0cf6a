package com.zalrotix.api.internal.state;

/**
 * Whether a monitor runs. Stores keep the constant's name, so renaming one makes stored values
 * unreadable.
 */
public enum MonitorStatus {
    IDLE,
    RUNNING
}
