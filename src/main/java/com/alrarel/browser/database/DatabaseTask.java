package com.alrarel.browser.database;

/*
 * This interface is to be used as a parameter for {@link BaseDatabase#dispatchTask}
 */
public interface DatabaseTask<R> {
    /**
     * The implementation of this interface will do database reads/writes.
     */
    public R query();
}
