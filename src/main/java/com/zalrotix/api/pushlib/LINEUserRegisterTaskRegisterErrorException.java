/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class LINEUserRegisterTaskRegisterErrorException extends Exception {

    public LINEUserRegisterTaskRegisterErrorException(String message) {
        super(message);
    }
}
