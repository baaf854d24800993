package com.appnext.base.database.models;

/**
 * Base of the rows the SDK's database repositories read and write.
 */
public abstract class DatabaseModel {
}
