/*
 * Fixed build constants for the push library; as compile-time constants they are copied into
 * callers, so a changed value only reaches code that is recompiled.
 */
package com.zalrotix.api.pushlib.build;

public final class BuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalrotix.api.pushlib";
    @Deprecated
    public static final String PACKAGE_NAME = "com.zalrotix.api.pushlib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "";
    public static final boolean LOG_ENABLED = false;
}
