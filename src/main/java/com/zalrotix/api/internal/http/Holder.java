package com.zalrotix.api.internal.http;

/**
 * Hands one value from a callback to the code that waits for it.
 */
public class Holder<T> {

    private volatile T value;

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
