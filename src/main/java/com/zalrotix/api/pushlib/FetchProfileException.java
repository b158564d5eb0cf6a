/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class FetchProfileException extends Exception {

    public FetchProfileException(String message) {
        super(message);
    }
}
