/*
 * Checked exception that carries only a message, with no cause.
 */
package com.zalrotix.api.pushlib;

public class FetchArticleException extends Exception {

    public FetchArticleException(String message) {
        super(message);
    }
}
