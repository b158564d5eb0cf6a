/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class RegisterProfileUserIdException extends Exception {

    public RegisterProfileUserIdException(String message) {
        super(message);
    }
}
