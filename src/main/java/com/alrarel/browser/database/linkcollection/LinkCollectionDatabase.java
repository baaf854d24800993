/*
 * Keeps a list of popular websites in SQLite and reads it back as WebsiteResource objects, through
 * one lazily created shared instance whose helper finds the application context itself. Single and
 * batch inserts both go through one private method that writes a row keyed by URL with
 * replace-on-conflict. replacePopularWebsitesBlocking wraps a full delete and a batch insert in
 * one transaction. getPopularWebsitesBlocking returns rows oldest first, up to a limit.
 */
package com.alrarel.browser.database.linkcollection;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarel.browser.models.website.WebsiteResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LinkCollectionDatabase {
    private static final String TAG = LinkCollectionDatabase.class.getSimpleName();

    private static volatile LinkCollectionDatabase instance;
    /**
     * Double-checked locking on the volatile field keeps construction to one instance across
     * racing threads.
     */
    public static LinkCollectionDatabase getInstance() {
        if (instance == null) {
            synchronized (LinkCollectionDatabase.class) {
                if (instance == null) {
                    instance = new LinkCollectionDatabase();
                }
            }
        }

        return instance;
    }

    private final LinkCollectionDatabaseHelper helper;

    private LinkCollectionDatabase() {
        helper = new LinkCollectionDatabaseHelper();
    }

    public void insertCategoryRelations(Map<String, List<String>> categoryRelations) {
    }

    /**
     * Reuses one writable handle for the whole list, but each row is written separately, with no
     * transaction of its own.
     */
    public void insertPopularWebsitesBlocking(List<WebsiteResource> websitesToInsert) {
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        for (WebsiteResource resource : websitesToInsert) {
            insertPopularWebsiteResourceBlocking(writableDatabase, resource);
        }
    }

    public void insertPopularWebsiteBlocking(WebsiteResource websiteToInsert) {
        insertPopularWebsiteResourceBlocking(helper.getWritableDatabase(), websiteToInsert);
    }

    private void insertPopularWebsiteResourceBlocking(SQLiteDatabase writableDatabase, WebsiteResource websiteToInsert) {
        ContentValues values = new ContentValues();
        // Title is stored here but not read back by getPopularWebsitesBlocking, which builds
        // resources from name, URL, icon URL and timestamp.
        values.put(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_TITLE, websiteToInsert.getWebsiteTitle());
        values.put(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_TIMESTAMP, websiteToInsert.getTimestamp());
        values.put(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_URL, websiteToInsert.getWebsiteUrl());
        values.put(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_ICON_URL, websiteToInsert.getWebsiteIconUrl());
        values.put(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_NAME, websiteToInsert.getWebsiteName());

        // URL is the primary key, so inserting a site whose URL already exists replaces the old
        // row, timestamp included, instead of adding a second one.
        writableDatabase.insertWithOnConflict(
                LinkCollectionDatabaseHelper.PopularSitesTable.TABLE_NAME,
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    public void clearPopularWebsitesBlocking() {
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // A null where clause deletes every row of the table.
        writableDatabase.delete(
                LinkCollectionDatabaseHelper.PopularSitesTable.TABLE_NAME,
                null,
                null
        );

    }

    public void replacePopularWebsitesBlocking(List<WebsiteResource> websitesToInsert) {
        SQLiteDatabase writableDatabase = helper.getWritableDatabase();
        // Clearing first and then inserting leaves exactly the given list, with duplicate URLs
        // collapsing to the last one. setTransactionSuccessful must come before endTransaction for
        // the work to commit rather than roll back.
        writableDatabase.beginTransaction();

        clearPopularWebsitesBlocking();
        insertPopularWebsitesBlocking(websitesToInsert);

        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    public List<WebsiteResource> getPopularWebsitesBlocking(int limit) {
        SQLiteDatabase readableDatabase = helper.getReadableDatabase();

        List<WebsiteResource> websiteResources = new ArrayList<>();
        // Ordering by timestamp with no direction sorts ascending, so a limit of 10 returns the 10
        // oldest entries.
        Cursor websiteCursor = readableDatabase.query(
                LinkCollectionDatabaseHelper.PopularSitesTable.TABLE_NAME,
                LinkCollectionDatabaseHelper.PopularSitesTable.projection(),
                null,
                null,
                null,
                null,
                LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_TIMESTAMP,
                String.valueOf(limit)
        );

        try {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            websiteCursor.moveToFirst();
            while (!websiteCursor.isAfterLast()) {
                websiteResources.add(new WebsiteResource(
                        websiteCursor.getString(websiteCursor.getColumnIndex(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_NAME)),
                        websiteCursor.getString(websiteCursor.getColumnIndex(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_URL)),
                        websiteCursor.getString(websiteCursor.getColumnIndex(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_ICON_URL)),
                        websiteCursor.getLong(websiteCursor.getColumnIndex(LinkCollectionDatabaseHelper.PopularSitesTable.COLUMN_NAME_TIMESTAMP)),
                        "jana"
                ));
                websiteCursor.moveToNext();
            }
        } finally {
            websiteCursor.close();
        }

        return websiteResources;
    }
}
