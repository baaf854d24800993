/*
 * Unchecked exception whose message names the database and the version that lacks a migration.
 */
package com.alrarel.browser.exceptions;

public class MissingMigrationException extends RuntimeException {

    public MissingMigrationException(String dbName, int newVersion) {
        super("Missing migration for DB '" + dbName + "' version #" + newVersion);
    }

}
