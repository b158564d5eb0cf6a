/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class RegisterDeviceTokenException extends Exception {

    public RegisterDeviceTokenException(String message) {
        super(message);
    }
}
