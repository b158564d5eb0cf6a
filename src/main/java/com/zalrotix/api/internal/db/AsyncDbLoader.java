package com.zalrotix.api.internal.db;

/**
 * Runs database work against one database, which it opens for each run and releases afterwards;
 * a loader of its own result type A.
 *
 * @param <A> the loader's result
 * @param <D> the database
 */
public abstract class AsyncDbLoader<A, D> {

    protected abstract D openDatabase();

    public abstract void releaseDatabase(D database);

    /**
     * @return the result the loader has before anything is loaded
     */
    protected abstract A emptyResult();

    /**
     * Takes the loader's result.
     */
    public abstract void acceptResult(A result);

    /**
     * Runs the transaction with an open database, releases the database and returns the result.
     */
    public <R> R releaseDatabase(TaskRunner.DbTransaction<R, ? super D> transaction) {
        D database = openDatabase();
        try {
            return transaction.execute(database);
        } finally {
            releaseDatabase(database);
        }
    }
}
