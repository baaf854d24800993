/*
 * Shared data access for the wallet's phone numbers, mobile brands, top-up products and balances,
 * stored through EWalletDbHelper. Most blocking methods first assert they are off the main thread
 * and then run SQL directly. The fetch and Async variants wrap these methods in Query tasks that
 * AsyncDatabase runs on its background thread, and results come back through a Continuation.
 * Callers obtain the instance from getInstance(); reset() empties the tables and closes the
 * helper, so the next getInstance() builds a new instance.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.AsyncDatabase;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.utility.Continuation;
import com.ralvonix.ewallet.sdk.utility.FormatUtil;
import com.ralvonix.ewallet.sdk.utility.Optional;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_BALANCE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_BALANCE_CURRENCY_CODE;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_CIRCLE_ID;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_CIRCLE_NAME;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_ENABLED;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_LAST_TOPUP;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_MOBILE_BRAND;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_NICKNAME;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_OPERATOR_ID;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_OPERATOR_LOGO_URL;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_OPERATOR_NAME;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PHONE_NUMBER;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_PRODUCTS_LAST_UPDATED;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_TIME_ADDED;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.COLUMN_UPDATED_AT;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.TABLE_BALANCES;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.TABLE_MOBILE_BRANDS;
import static com.ralvonix.ewallet.sdk.database.accounts.EWalletDbHelper.TABLE_NUMBERS;

public class AccountsDao extends AsyncDatabase {

    private static final String TAG = AccountsDao.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance() never exposes a half-built instance.
     */
    private static volatile AccountsDao instance;

    public static AccountsDao getInstance(final Context context) {
        // The application context is kept rather than the one passed in, so the singleton holds no
        // Activity; once the instance exists, contexts passed to later calls are not used.
        final Context appContext = context.getApplicationContext();
        if(instance == null) {
            synchronized(AccountsDao.class) {
                if(instance == null) {
                    instance = new AccountsDao(appContext);
                }
            }
        }

        return instance;
    }

    /**
     * Calls getInstance() first, so a reset before any other use still builds an instance to
     * clear. Holding the class lock stops another thread from replacing instance midway. The SQL
     * runs on the calling thread with no main-thread check.
     */
    public static void reset(final Context context) {
        synchronized(AccountsDao.class) {
            final SQLiteDatabase db = getInstance(context).helper.getWritableDatabase();
            instance.clearTables(db);
            instance.helper.close();
            instance = null;
        }

    }

    @Override
    public List<String> getTableNames() {
        // These are the tables clearTables() empties, in this order; the top-up products table is
        // not among them.
        return Arrays.asList(TABLE_NUMBERS, TABLE_MOBILE_BRANDS, TABLE_BALANCES);
    }

    /**
     * Owned by this instance; reset() closes it before dropping the instance.
     */
    private EWalletDbHelper helper;

    private AccountsDao(final Context context) {
        helper = new EWalletDbHelper(context);
    }

    /**
     * No continuation is given, so the caller learns nothing about when the insert finishes.
     */
    public void insertPhoneNumberAsync(final PhoneNumber number) {
        this.execute(new InsertPhoneNumberTask(this, number));
    }

    /**
     * The phone_number column is UNIQUE with ON CONFLICT REPLACE, so inserting a number that is
     * already stored replaces its row instead of failing.
     */
    public void insertPhoneNumber(final PhoneNumber number) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_PHONE_NUMBER, number.getNumber());
        values.put(COLUMN_OPERATOR_ID, number.getOperatorId());
        values.put(COLUMN_CIRCLE_ID, number.getCircleId());
        values.put(COLUMN_OPERATOR_NAME, number.getOperatorName());
        values.put(COLUMN_CIRCLE_NAME, number.getCircleName());
        // An absent brand is stored as SQL NULL, which readNumbers() turns back into an empty
        // Optional through Optional.ofNullable.
        values.put(COLUMN_MOBILE_BRAND, number.getMobileBrand().orElse(null));
        values.put(COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP, number.getLastOperatorUpdate());
        values.put(COLUMN_NICKNAME, number.getNickname());
        // The boolean is written as 1 or 0, which matches the > 0 tests used when rows are read.
        values.put(COLUMN_ENABLED, number.isEnabled());
        values.put(COLUMN_TIME_ADDED, number.getTimeAdded());
        values.put(COLUMN_LAST_TOPUP, number.getLastTopup());
        values.put(COLUMN_OPERATOR_LOGO_URL, number.getOperatorLogoUrl());

        db.insert(TABLE_NUMBERS, null, values);
    }

    /**
     * If no row has this number, nothing changes and no error is raised; the number is bound as a
     * ? argument rather than joined into the SQL text.
     */
    public void updateLastTopup(final String mobileNumber, final long timestamp) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_LAST_TOPUP, timestamp);

        // Update where the phone number matches
        db.update(TABLE_NUMBERS, values, COLUMN_PHONE_NUMBER + " = ?", new String[] { mobileNumber });

    }

    /**
     * Also stamps the current wall-clock time, which readers later receive as the last brand
     * update timestamp.
     */
    public void updateMobileBrand(final String mobileNumber, final String mobileBrand) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_MOBILE_BRAND, mobileBrand);
        values.put(COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP, System.currentTimeMillis());

        // Update where the phone number matches
        db.update(TABLE_NUMBERS, values, COLUMN_PHONE_NUMBER + " = ?", new String[] { mobileNumber });
    }

    public void updateOperatorLogo(final String mobileNumber, final String operatorLogoUrl) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_OPERATOR_LOGO_URL, operatorLogoUrl);

        // Update where the phone number matches
        db.update(TABLE_NUMBERS, values, COLUMN_PHONE_NUMBER + " = ?", new String[] { mobileNumber });
    }

    /**
     * The update only overwrites a stored row whose updated_at is not newer than the incoming
     * balance. Example: with a stored row at 200, saving updatedAt 150 matches nothing (200 <= 150
     * is false) and the old value stays; saving 250 matches and overwrites it. The insert and
     * update share one transaction.
     */
    public void saveBalance(final Balance balance) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(COLUMN_BALANCE_CURRENCY_CODE, balance.getCurrency());
        // Written as plain decimal text, so a value of 1E+3 is stored as 1000 and new BigDecimal
        // parses it back exactly on read.
        values.put(COLUMN_BALANCE, balance.getBalance().toPlainString());
        values.put(COLUMN_UPDATED_AT, balance.getUpdatedAt());

        // Insert the row if none exists yet; on a conflict the insert is ignored and
        // the update below decides whether the stored row is replaced.
        db.beginTransaction();
        db.insertWithOnConflict(TABLE_BALANCES, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // Update the value if our newfangled balance is from a timestamp more recent than the old
        db.update(TABLE_BALANCES,
                values,
                COLUMN_BALANCE_CURRENCY_CODE + " = ? AND " + COLUMN_UPDATED_AT + " <= ?",
                new String[] { balance.getCurrency(), String.valueOf(balance.getUpdatedAt()) });

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The Balance reaches the callback on the caller's looper when it has one; a null currency
     * delivers null.
     */
    public void fetchBalance(final String currency, final Continuation<Balance> callback) {
        execute(new GetBalanceTask(this, currency), callback);
    }

    /**
     * A null code returns null. A code with no stored row returns a zero balance with updatedAt 0
     * instead of null.
     */
    public Balance getBalance(final String currencyCode) {
        assertNotOnMainThread();

        Balance balance = null;

        if(currencyCode != null) {
            final SQLiteDatabase db = helper.getReadableDatabase();

            // Newest row first with LIMIT 1, so the loop below reads at most one row.
            final Cursor c = db.query(TABLE_BALANCES,
                    new String[] { COLUMN_BALANCE_CURRENCY_CODE, COLUMN_BALANCE, COLUMN_UPDATED_AT },
                    COLUMN_BALANCE_CURRENCY_CODE + " = ?",
                    new String[] { currencyCode },
                    null,
                    null,
                    COLUMN_UPDATED_AT + " DESC",
                    "1");

            try {
                c.moveToFirst();
                while(!c.isAfterLast()) {
                    final String rawDecimal = c.getString(c.getColumnIndex(COLUMN_BALANCE));
                    // Throws NumberFormatException if the stored text is not a decimal; the
                    // finally still closes the cursor.
                    final BigDecimal decoded = new BigDecimal(rawDecimal);
                    final String currency = c.getString(c.getColumnIndex(COLUMN_BALANCE_CURRENCY_CODE));
                    final long updatedAt = c.getLong(c.getColumnIndex(COLUMN_UPDATED_AT));

                    balance = new Balance(currency, decoded, updatedAt);

                    c.moveToNext();
                }
            } finally {
                c.close();
            }

            if(balance == null) {
                balance = new Balance(currencyCode, new BigDecimal(0), 0);
            }
        }


        return balance;
    }

    /**
     * The continuation receives an array that is empty when no numbers are stored.
     */
    public void fetchAllNumbers(final Continuation<PhoneNumber[]> callback) {
        execute(new GetAllNumbersTask(this), callback);
    }

    /**
     * Returns every row, most recent top-up first, with ties ordered by the most recently added.
     */
    public PhoneNumber[] getAllNumbers() {
        assertNotOnMainThread();
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NUMBERS, EWalletDbHelper.PhoneNumberColumns.projection(),
                null, null, null, null,
                COLUMN_LAST_TOPUP + " DESC, " + COLUMN_TIME_ADDED + " DESC");

        return readNumbers(cursor);
    }

    public void fetchEnabledNumbers(final Continuation<PhoneNumber[]> callback) {
        execute(new GetEnabledNumbersTask(this), callback);
    }

    /**
     * Same ordering as getAllNumbers(), limited to rows whose enabled value is above zero.
     */
    public PhoneNumber[] getEnabledNumbers() {
        assertNotOnMainThread();
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NUMBERS, EWalletDbHelper.PhoneNumberColumns.projection(),
                COLUMN_ENABLED + " > 0", null, null, null,
                COLUMN_LAST_TOPUP + " DESC, " + COLUMN_TIME_ADDED + " DESC");

        return readNumbers(cursor);
    }

    /**
     * Reads every row and closes the cursor in finally even if a column read throws. Columns are
     * looked up by name, so the projection order does not matter; an empty cursor yields an empty
     * array.
     */
    private PhoneNumber[] readNumbers(final Cursor cursor) {
        final List<PhoneNumber> list = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                final PhoneNumber previous = new PhoneNumber(
                        cursor.getString(cursor.getColumnIndex(COLUMN_PHONE_NUMBER)),
                        Optional.ofNullable(cursor.getString(cursor.getColumnIndex(COLUMN_MOBILE_BRAND))),
                        cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_OPERATOR_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_ID)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_OPERATOR_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_CIRCLE_NAME)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)),
                        (cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLED)) > 0) ? true : false,
                        cursor.getLong(cursor.getColumnIndex(COLUMN_TIME_ADDED)),
                        cursor.getLong(cursor.getColumnIndex(COLUMN_LAST_TOPUP)),
                        cursor.getString(cursor.getColumnIndex(COLUMN_OPERATOR_LOGO_URL)));

                list.add(previous);

                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        final PhoneNumber[] output = new PhoneNumber[list.size()];
        list.toArray(output);

        return output;
    }


    public void fetchPhoneNumber(final String number, final Continuation<PhoneNumber> callback) {
        execute(new GetPhoneNumberTask(this, number), callback);
    }

    /**
     * Returns the first matching row or null; the loop stops after one row because foundNumber is
     * then set.
     */
    public PhoneNumber getPhoneNumber(final String number) {
        assertNotOnMainThread();
        PhoneNumber foundNumber = null;

        // A number that FormatUtil.isBlank rejects skips the query entirely and yields null.
        if(!FormatUtil.isBlank(number)) {
            final SQLiteDatabase db = helper.getReadableDatabase();
            final Cursor c = db.query(TABLE_NUMBERS, EWalletDbHelper.PhoneNumberColumns.projection(),
                    COLUMN_PHONE_NUMBER + " = ?",
                    new String[] { number },
                    null,
                    null,
                    null);


            try {
                c.moveToFirst();
                while(foundNumber == null && !c.isAfterLast()) {
                    final PhoneNumber previous = new PhoneNumber(
                            c.getString(c.getColumnIndex(COLUMN_PHONE_NUMBER)),
                            Optional.ofNullable(c.getString(c.getColumnIndex(COLUMN_MOBILE_BRAND))),
                            c.getLong(c.getColumnIndex(COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP)),
                            c.getString(c.getColumnIndex(COLUMN_OPERATOR_ID)),
                            c.getString(c.getColumnIndex(COLUMN_CIRCLE_ID)),
                            c.getString(c.getColumnIndex(COLUMN_OPERATOR_NAME)),
                            c.getString(c.getColumnIndex(COLUMN_CIRCLE_NAME)),
                            c.getString(c.getColumnIndex(COLUMN_NICKNAME)),
                            (c.getInt(c.getColumnIndex(COLUMN_ENABLED)) > 0) ? true : false,
                            c.getLong(c.getColumnIndex(COLUMN_TIME_ADDED)),
                            c.getLong(c.getColumnIndex(COLUMN_LAST_TOPUP)),
                            c.getString(c.getColumnIndex(COLUMN_OPERATOR_LOGO_URL)));

                    foundNumber = previous;
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }

        return foundNumber;
    }

    public void fetchMobileBrand(final String mobileBrand, final Continuation<MobileBrand> callback) {
        execute(new GetMobileBrandTask(this, mobileBrand), callback);
    }

    /**
     * Returns null when the brand has no row; only the brand name and its products-last-updated
     * time are read.
     */
    public MobileBrand getMobileBrand(final String mobileBrandName) {
        assertNotOnMainThread();
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor c = db.query(TABLE_MOBILE_BRANDS,
                new String[] { COLUMN_MOBILE_BRAND, COLUMN_PRODUCTS_LAST_UPDATED },
                COLUMN_MOBILE_BRAND + " = ?",
                new String[] { mobileBrandName },
                null,
                null,
                null);

        MobileBrand brand = null;
        try {
            c.moveToFirst();
            while(brand == null && !c.isAfterLast()) {
                brand = new MobileBrand(c.getString(c.getColumnIndex(COLUMN_MOBILE_BRAND)),
                        c.getLong(c.getColumnIndex(COLUMN_PRODUCTS_LAST_UPDATED)));
                c.moveToNext();
            }
        } finally {
            c.close();
        }

        return brand;
    }

    /**
     * Prefix match on nickname: "Mo" becomes the pattern Mo%, so "Mom" and "Mobile" both match. A
     * % or _ inside partial also acts as a wildcard, and SQLite LIKE ignores case for ASCII
     * letters.
     */
    public PhoneNumber[] searchNumbersByNickname(final String partial) {
        assertNotOnMainThread();

        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(TABLE_NUMBERS, EWalletDbHelper.PhoneNumberColumns.projection(),
                COLUMN_NICKNAME + " LIKE ?", new String[] { partial + '%' }, null, null, null);

        return readNumbers(cursor);
    }

    /**
     * The callback receives the brand's products sorted by ascending value.
     */
    public void getTopupProductsByBrandAsync(final String mobileBrand, final Continuation<TopupProduct[]> callback) {
        execute(new GetTopupProductsQuery(this, mobileBrand), callback);
    }

    /**
     * Null columns select every column, so each value is read by name. The fourth TopupProduct
     * argument is always passed as 0 rather than read from the row.
     */
    public TopupProduct[] getTopupProductsByBrand(final String mobileBrand) {
        assertNotOnMainThread();
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor c = db.query(EWalletDbHelper.TABLE_TOPUP_PRODUCTS, null,
                COLUMN_MOBILE_BRAND + " = ?", new String[] { mobileBrand }, null, null,
                EWalletDbHelper.COLUMN_VALUE + " ASC");

        final List<TopupProduct> list = new ArrayList<>();
        try {
            c.moveToFirst();
            while(!c.isAfterLast()) {
                list.add(new TopupProduct(c.getString(c.getColumnIndex(COLUMN_MOBILE_BRAND)),
                        c.getString(c.getColumnIndex(EWalletDbHelper.COLUMN_PRODUCT_ID)),
                        c.getDouble(c.getColumnIndex(EWalletDbHelper.COLUMN_VALUE)),
                        0,
                        c.getString(c.getColumnIndex(EWalletDbHelper.COLUMN_CURRENCY_CODE)),
                        c.getLong(c.getColumnIndex(EWalletDbHelper.COLUMN_BYTES)),
                        c.getLong(c.getColumnIndex(EWalletDbHelper.COLUMN_VALIDITY_MILLIS)),
                        c.getString(c.getColumnIndex(EWalletDbHelper.COLUMN_PLAN_TYPE)),
                        c.getString(c.getColumnIndex(EWalletDbHelper.COLUMN_PRODUCT_DETAILS)),
                        c.getString(c.getColumnIndex(EWalletDbHelper.COLUMN_RECOMMENDED))));
                c.moveToNext();
            }
        } finally {
            c.close();
        }
        // Passing a zero-length array lets toArray allocate a result of the right size.
        return list.toArray(new TopupProduct[0]);
    }

    /**
     * Skips the main-thread check that the other blocking methods make; it deletes every row but
     * keeps the table.
     */
    public void deleteTopupProducts() {
        helper.getWritableDatabase().delete(EWalletDbHelper.TABLE_TOPUP_PRODUCTS, null, null);
    }
}
