/*
 * Completes a Task once, from any thread, and runs its listeners on the main thread. Each listener
 * waits as a Runnable in pending until complete() stores the result or exception under the task's
 * lock, copies and clears the queue, and posts each call to the main Looper. Listeners added after
 * completion are posted at once. A success listener runs only when no exception was stored, and a
 * failure listener only when one was.
 */
package com.zalrotix.api.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.zalrotix.api.task.OnCompleteListener;
import com.zalrotix.api.task.OnFailureListener;
import com.zalrotix.api.task.OnSuccessListener;
import com.zalrotix.api.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a {@link Task} and completes it from any thread. Only the first result or exception
 * counts; later ones are ignored.
 */
public class TaskCompletionSource<T> {

    private final SourceTask<T> task = new SourceTask<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }

    private static final class SourceTask<T> extends Task<T> {
        /**
         * Every listener call is posted here, so no callback runs inside setResult, setException
         * or an add call, even on the main thread.
         */
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        @Override
        public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
            return add(new Runnable() {
                @Override
                public void run() {
                    if (exception == null) {
                        listener.onSuccess(result);
                    }
                }
            });
        }

        @Override
        public Task<T> addOnFailureListener(final OnFailureListener listener) {
            return add(new Runnable() {
                @Override
                public void run() {
                    if (exception != null) {
                        listener.onFailure(exception);
                    }
                }
            });
        }

        @Override
        public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
            return add(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(SourceTask.this);
                }
            });
        }

        /**
         * Returns null before completion and after setException.
         */
        @Override
        public synchronized T getResult() {
            return result;
        }

        /**
         * The flag is checked under the lock, so a listener added while complete() runs is either
         * queued and posted by it, or posted here, never lost or run twice.
         */
        private Task<T> add(Runnable call) {
            synchronized (this) {
                if (!complete) {
                    pending.add(call);
                    return this;
                }
            }
            MAIN.post(call);
            return this;
        }

        /**
         * Only the first call gets past the check; later calls leave the stored values alone.
         * Posting happens outside the lock, after the queue is copied and cleared.
         */
        private void complete(T value, Exception error) {
            List<Runnable> calls;
            synchronized (this) {
                if (complete) {
                    return;
                }
                complete = true;
                result = value;
                exception = error;
                calls = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable call : calls) {
                MAIN.post(call);
            }
        }
    }
}
