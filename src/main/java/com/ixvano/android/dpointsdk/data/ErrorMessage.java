package com.ixvano.android.dpointsdk.data;

/**
 * An error's text as the user reads it.
 */
public class ErrorMessage {
    private final String text;

    ErrorMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
