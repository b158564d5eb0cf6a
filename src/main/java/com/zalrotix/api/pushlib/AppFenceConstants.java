/*
 * Holds package constants: two storage name strings and the length of one day in milliseconds,
 * 24*60*60*1000 = 86,400,000.
 */
package com.zalrotix.api.pushlib;

final class AppFenceConstants {
    static final String DB_NAME = "com.appfence.api.personal.db";

    static final String CONFIG_NAME = "com.appfence.api.personal.config";

    static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
}
