package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.alrarel.browser.exceptions.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the accounts database and moves its schema between versions by running the numbered
 * migrations in order.
 */
public class EWalletDbHelper extends SQLiteOpenHelper {

    private static final String TAG = EWalletDbHelper.class.getSimpleName();

    /**
     * Holds individual migrations so that we can stack them up on top of each other if
     * a user needs to skip a number of versions between their current installation and the
     * most recent release. Schema changes are made by appending new {@link Migration}s
     * to the mapping.
     */
    final static Map<Integer, Migration> migrations = new HashMap<>();

    static {
        // Keys must run from 1 to 11 without gaps. Upgrade and downgrade throw
        // MissingMigrationException at the first missing version.
        migrations.put(1, new CreatePhoneNumbersTable());
        migrations.put(2, new PhoneNumbersOperatorMigration());
        migrations.put(3, new MobileBrandsTableMigration());
        migrations.put(4, new TopupProductsTableMigration());
        migrations.put(5, new UserBalancesTableMigration());
        migrations.put(6, new PhoneNumbersEnabledMigration());
        migrations.put(7, new PhoneNumbersTopupMigration());
        migrations.put(8, new TopupProductsDetailsMigration());
        migrations.put(9, new PhoneNumbersBrandUpdateMigration());
        migrations.put(10, new AddRecommendedTopupColumn());
        migrations.put(11, new OperatorLogoUrlMigration());
    }

    public EWalletDbHelper(final Context context) {
        super(context,
                DATABASE_NAME,
                null,
                // This should always correspond to the latest migration
                // We index our migrations numerically so we can be sure
                // this will always correspond to an existing element
                11);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");
        // A new database starts at version 0 and runs every migration, 1 through 11. This 11 must
        // match the version passed to the constructor.
        onUpgrade(db, 0, 11);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Runs migrations oldVersion+1 through newVersion in ascending order, e.g. 8 to 11 runs 9,
        // 10 and 11. SQLiteOpenHelper wraps this in a transaction, so an exception rolls back
        // every step and the stored version stays unchanged.
        for(int migrationNumber = oldVersion + 1; migrationNumber <= newVersion; ++migrationNumber) {
            if(!migrations.containsKey(migrationNumber)) {
                final String message = "EWalletAccountsDatabase";
                throw new MissingMigrationException(message, migrationNumber);
            }

            Log.d(TAG, "Running migration #" + migrationNumber);

            final Migration nextMigration = migrations.get(migrationNumber);
            nextMigration.upgrade(db);
        }
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Undoes versions from oldVersion down to newVersion+1, newest first, e.g. 11 to 9 runs
        // the downgrade of 11, then of 10.
        for(int migrationNumber = oldVersion; migrationNumber > newVersion; --migrationNumber) {
            if(!migrations.containsKey(migrationNumber)) {
                final String message = "EWalletAccountsDatabase";
                throw new MissingMigrationException(message, migrationNumber);
            }

            Log.d(TAG, "Rolling back migration #" + migrationNumber);

            final Migration previousMigration = migrations.get(migrationNumber);
            previousMigration.downgrade(db);
        }
    }


    /**
     * Defines the columns of the phone numbers table.
     */
    public static abstract class PhoneNumberColumns implements BaseColumns {
        /**
         * This method returns every column in the Phone Numbers table. It does not include _id
         * @return [phone_number, mobile_brand, last_mobile_brand_update, operator_id, operator_name,
         *  circle_id, circle_name, enabled, nickname, time_added, last_topup, operator_logo_url]
         */
        public static String[] projection() {
            // Excludes _id. AccountsDao reads these columns by name, so their order is free, but
            // every column read there must be listed.
            return new String[] {
                    COLUMN_PHONE_NUMBER,
                    COLUMN_MOBILE_BRAND,
                    COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP,
                    COLUMN_OPERATOR_ID,
                    COLUMN_OPERATOR_NAME,
                    COLUMN_CIRCLE_ID,
                    COLUMN_CIRCLE_NAME,
                    COLUMN_ENABLED,
                    COLUMN_NICKNAME,
                    COLUMN_TIME_ADDED,
                    COLUMN_LAST_TOPUP,
                    COLUMN_OPERATOR_LOGO_URL
            };
        }
    }

    //==== COLUMN DEFINITIONS  ====//

    /**
     * Used as a constraint on phone_number values, to prevent duplicates (idempotence).
     */
    final static String CONSTRAINT_PHONE_NUMBER_UNIQUE = "phone_number_unique";

    // Phone numbers table
    final static String TABLE_NUMBERS = "phone_numbers";
    /**
     * These names are stored in the schema; renaming a constant without a migration breaks queries
     * on existing databases.
     */
    final static String COLUMN_PHONE_NUMBER = "phone_number"; // string
    final static String COLUMN_MOBILE_BRAND = "mobile_brand"; // string
    final static String COLUMN_LAST_MOBILE_BRAND_UPDATE_TIMESTAMP = "last_mobile_brand_update"; // timestamp
    final static String COLUMN_OPERATOR_ID = "operator_id"; // string
    final static String COLUMN_OPERATOR_NAME = "operator_name"; // string
    final static String COLUMN_CIRCLE_ID = "circle_id"; // string
    final static String COLUMN_CIRCLE_NAME = "circle_name"; // string
    final static String COLUMN_NICKNAME = "nickname"; // string
    final static String COLUMN_ENABLED = "enabled"; // boolean
    final static String COLUMN_TIME_ADDED = "time_added"; // long (timestamp)
    final static String COLUMN_LAST_TOPUP = "last_topup"; // long (timestamp)
    final static String COLUMN_OPERATOR_LOGO_URL = "operator_logo_url"; // string

    // Topup products
    final static String TABLE_TOPUP_PRODUCTS = "topup_products";
    final static String COLUMN_PRODUCT_ID = "product_id";
    final static String COLUMN_VALUE = "value";
    final static String COLUMN_CURRENCY_CODE = "currency";
    final static String COLUMN_BYTES = "bytes";
    final static String COLUMN_VALIDITY_MILLIS = "validity_millis";
    final static String COLUMN_PLAN_TYPE = "plan_type";
    final static String COLUMN_PRODUCT_DETAILS = "product_details";
    final static String COLUMN_RECOMMENDED = "recommended";

    // Mobile brands
    final static String TABLE_MOBILE_BRANDS = "mobile_brands";
    final static String COLUMN_PRODUCTS_LAST_UPDATED = "products_last_updated";

    // User balances
    final static String TABLE_BALANCES = "user_balances";
    final static String COLUMN_BALANCE_CURRENCY_CODE = "currency_code";
    final static String COLUMN_BALANCE = "balance";
    final static String COLUMN_UPDATED_AT = "updated_at";

    //Database Name
    final static String DATABASE_NAME = "EWalletAccountsDatabase";
}
