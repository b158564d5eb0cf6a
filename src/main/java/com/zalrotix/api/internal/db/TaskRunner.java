package com.zalrotix.api.internal.db;

/**
 * Runs database work against one of two resources, usually the shared app session (primary) and
 * a feature database (secondary). Each run opens the resource, hands it to the transaction and
 * closes it again, also when the transaction throws; the work runs on the calling thread.
 *
 * @param <A> the primary resource
 * @param <B> the secondary resource
 */
public abstract class TaskRunner<A, B> {

    /**
     * Work done with one open resource.
     *
     * @param <R> the result
     * @param <X> the resource
     */
    public interface DbTransaction<R, X> {
        R execute(X resource);
    }

    protected abstract A openPrimary();

    protected abstract void closePrimary(A primary);

    protected abstract B openSecondary();

    protected abstract void closeSecondary(B secondary);

    /**
     * Runs the transaction with the primary resource and returns its result.
     */
    public <R> R withSession(DbTransaction<R, ? super A> transaction) {
        A primary = openPrimary();
        try {
            return transaction.execute(primary);
        } finally {
            closePrimary(primary);
        }
    }

    /**
     * Runs the transaction with the secondary resource and returns its result.
     */
    public <R> R withDatabase(DbTransaction<R, ? super B> transaction) {
        B secondary = openSecondary();
        try {
            return transaction.execute(secondary);
        } finally {
            closeSecondary(secondary);
        }
    }
}
