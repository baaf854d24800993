/*
 * A unit of database work; AsyncDatabase runs call() and passes its result to an optional
 * continuation.
 */
package com.ralvonix.ewallet.sdk.database;

public abstract class Query<R> {

    public abstract R call();

}
