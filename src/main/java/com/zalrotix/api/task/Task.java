package com.zalrotix.api.task;

/**
 * The result of an asynchronous SDK call. Listeners are called on the main thread once the task
 * completes, also when they are added after completion.
 *
 * @param <T> the result type
 */
public abstract class Task<T> {

    public abstract Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener);

    public abstract Task<T> addOnFailureListener(OnFailureListener listener);

    public abstract Task<T> addOnCompleteListener(OnCompleteListener<T> listener);

    /**
     * @return the result, or null while the task is pending or when it failed
     */
    public abstract T getResult();
}
