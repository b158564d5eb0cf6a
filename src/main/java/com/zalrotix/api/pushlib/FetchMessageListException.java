/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class FetchMessageListException extends Exception {

    public FetchMessageListException(String message) {
        super(message);
    }
}
