/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class RegisterProfileException extends Exception {

    public RegisterProfileException(String message) {
        super(message);
    }
}
