package com.zalrotix.api.storage;

/**
 * For resource management.
 *
 * @param <A> resource class
 */
public abstract class ResourceBorrower<A> {

    protected abstract A acquire();

    protected abstract void release(A a);

    /**
     * Acquires a resource, applies the operation to it and always releases it afterwards.
     */
    public <S> S use(Operation<S, A> op) {
        // Acquired outside the try, so an exception from acquire never reaches release with
        // nothing to free.
        A a = acquire();
        try {
            return op.apply(a);
        }
        finally {
            // Runs both after a normal return and when the operation throws.
            release(a);
        }
    }

    /**
     * Operation applied to a borrowed resource.
     *
     * @param <S> result type
     * @param <A> resource class
     */
    public interface Operation<S, A> {
        S apply(A a);
    }

}
