/*
 * Groups package-level constants: a version number of 1, a string prefix and three key strings.
 */
package com.zalrotix.api.pushlib;

final class PersonalConstants {

    static final int VERSION = 1;

    static final String PREFIX = "com.zalrotix.personal_";

    static final String TYPE_KEY = "com.zalrotix.api.personal.type";
    static final String ERROR_KEY = "com.zalrotix.api.personal.error";

    static final String POINTS_KEY = "com.zalrotix.api.personal.points";
}
