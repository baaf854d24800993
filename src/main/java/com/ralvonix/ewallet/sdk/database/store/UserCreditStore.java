/*
 * Stores user credits and airtime gifts in the SQLite database opened through DatabaseHelper, and
 * reads credits back. One shared instance holds the helper; close clears the tables and resets it,
 * and the next getInstance builds a new one. Each insert and read path calls assertNotOnMainThread
 * before touching the database, and each batch insert writes its whole batch in one transaction.
 */
package com.ralvonix.ewallet.sdk.database.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.AsyncDatabase;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserCreditStore extends AsyncDatabase {

    private DatabaseHelper helper;

    /**
     * Double-checked locking on the volatile instance; the helper is handed the application
     * context rather than the caller's.
     */
    public static UserCreditStore getInstance(Context context) {
        final Context applicationContext = context.getApplicationContext();
        if (instance == null) {
            synchronized (UserCreditStore.class) {
                if (instance == null) {
                    instance = new UserCreditStore(applicationContext);
                }
            }
        }

        return instance;
    }

    // Clears the tables and drops the shared instance.
    public static void close(Context context) {
        synchronized (UserCreditStore.class) {
            // getInstance runs inside this lock, which works because the monitor is reentrant. If
            // no instance exists yet, one is created only to be cleared and closed.
            SQLiteDatabase db = getInstance(context).helper.getWritableDatabase();
            instance.clearTables(db);
            instance.helper.close();
            instance = null;
        }
    }

    @Override
    public List<String> getTableNames() {
        return Arrays.asList("airtime_gifts",
                             "user_credits",
                             "topup_records");
    }

    private UserCreditStore(Context context) {
        helper = new DatabaseHelper(context);
    }


    public void insert(UserCredit credit) {
        insertCredit(helper.getWritableDatabase(), credit);
    }

    /**
     * The amount is written with toPlainString, so a BigDecimal such as 1E+3 is stored as "1000"
     * and not in exponent form. A row whose accounting_id is already stored replaces the earlier
     * one through the table constraint.
     */
    private void insertCredit(SQLiteDatabase db, UserCredit credit) {
        assertNotOnMainThread();
        final ContentValues values = new ContentValues();

        values.put("created_at", credit.getCreatedAt());
        values.put("accounting_id", credit.getAccountingId());
        values.put("source_client", credit.getSource());
        values.put("currency", credit.getCurrency());
        values.put("amount", credit.getAmount().toPlainString());
        values.put("message", credit.getMessage());

        db.insert("user_credits", null, values);
    }

    /**
     * All credits commit together once the loop finishes. SQLiteDatabase.insert reports a failed
     * row by returning -1 instead of throwing, so such a row is skipped while the rest still
     * commit. Within one batch, a later credit with the same accounting_id wins.
     */
    public void insertAll(Iterable<UserCredit> credits) {
        assertNotOnMainThread();
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        for (UserCredit credit : credits) {
            insertCredit(db, credit);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Stores the gifts in one transaction; the airtime_gifts table replaces a gift whose
     * accounting_id it holds already.
     */
    public void insertAllGifts(Iterable<AirtimeGift> gifts) {
        assertNotOnMainThread();
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        for (AirtimeGift gift : gifts) {
            // As with credits, the amount goes through toPlainString, and created_at is stored as
            // the raw long.
            final ContentValues values = new ContentValues();
            values.put("accounting_id", gift.getAccountingId());
            values.put("sender_id", gift.getSenderId());
            values.put("sender_phone", gift.getSenderPhone());
            values.put("receiver_id", gift.getReceiverId());
            values.put("receiver_phone", gift.getReceiverPhone());
            values.put("created_at", gift.getCreatedAt());
            values.put("amount", gift.getAmount().toPlainString());
            values.put("currency_code", gift.getCurrencyCode());
            values.put("message", gift.getMessage());
            db.insert("airtime_gifts", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns every row of user_credits as an array, in whatever order SQLite yields them, since
     * no ordering is requested; an empty table gives an empty array. Credits stored before
     * migration 5 come back with a null message.
     */
    public UserCredit[] getHandler() {
        assertNotOnMainThread();
        final SQLiteDatabase db = helper.getReadableDatabase();

        final String[] projection = {
                "created_at",
                "accounting_id",
                "source_client",
                "currency",
                "amount",
                "message"
        };

        final Cursor cursor = db.query("user_credits",
                                      projection, null, null, null, null, null);

        final List<UserCredit> credits = new ArrayList<>();

        try {
            // On an empty cursor, moveToFirst leaves it past the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                credits.add(new UserCredit(
                        cursor.getLong(cursor.getColumnIndex("created_at")),
                        cursor.getString(cursor.getColumnIndex("accounting_id")),
                        cursor.getString(cursor.getColumnIndex("source_client")),
                        cursor.getString(cursor.getColumnIndex("currency")),
                        cursor.getString(cursor.getColumnIndex("amount")),
                        cursor.getString(cursor.getColumnIndex("message"))
                ));
                cursor.moveToNext();
            }
        } finally {
            // Closed in finally so that an exception while building a credit does not leave the
            // cursor open.
            cursor.close();
        }

        final UserCredit[] handler = new UserCredit[credits.size()];
        credits.toArray(handler);

        return handler;
    }

    private static volatile UserCreditStore instance;

    private static final String TAG = UserCreditStore.class.getSimpleName();
}
