/*
 * Builds the comma-separated list of bind placeholders used in SQL text.
 */
package com.zalrotix.api.internal.db;

public final class SqlUtil {

    private SqlUtil() {
    }

    /**
     * Appends count comma-separated "?" placeholders.
     */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            // A count of 3 appends "?,?,?", and a count of zero or less appends nothing.
            builder.append(i == 0 ? "?" : ",?");
        }
    }
}
